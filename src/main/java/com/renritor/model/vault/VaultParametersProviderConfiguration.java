/*
 * A plain settings holder for the provider with id vault. Each field has a getter and a setter
 * with no checks, and nothing ties the fields to authType, so switching the type keeps the values
 * entered for the other types. The provider id is fixed by a constant rather than stored.
 */
package com.renritor.model.vault;

import com.renritor.model.datasource.parameters.DBPParametersConfiguration;

/**
 * Configuration of the HashiCorp Vault secret provider: server, authentication type and the fields of each type.
 */
public class VaultParametersProviderConfiguration extends DBPParametersConfiguration {

    /**
     * Constant id returned by getProviderId for every instance.
     */
    public static final String PROVIDER_ID = "vault";

    /**
     * How the provider logs in to Vault; the name is what the configurator lists.
     */
    public enum AuthType {
        TOKEN("Token"),
        USERNAME_PASSWORD("Username/password"),
        JWT("JWT"),
        OAUTH2("OAuth 2.0");

        /**
         * Display text. It is separate from the enum's built-in name(), which stays the constant's
         * name, such as USERNAME_PASSWORD.
         */
        private final String name;

        AuthType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /**
         * Returns true for every constant, so no type is hidden from a list filtered on it.
         */
        public boolean canShow() {
            return true;
        }
    }

    private String vaultUrl;
    /**
     * Starts as TOKEN, so a new configuration always has a type unless setAuthType(null) is
     * called.
     */
    private AuthType authType = AuthType.TOKEN;
    private String token;
    private String username;
    private String password;
    private String vaultJwtProviderId;
    private String vaultRoleClaim;
    private String ssoAuthEndpointURL;
    private String ssoTokenEndpointURL;
    private String ssoClientId;
    private String ssoClientSecret;
    /**
     * A primitive int, so an unset port reads as 0 rather than null.
     */
    private int ssoCallbackPort;

    @Override
    public String getProviderId() {
        return PROVIDER_ID;
    }

    public String getVaultUrl() {
        return vaultUrl;
    }

    public void setVaultUrl(String vaultUrl) {
        this.vaultUrl = vaultUrl;
    }

    public AuthType getAuthType() {
        return authType;
    }

    /**
     * Accepts null, and nothing here restores the TOKEN default.
     */
    public void setAuthType(AuthType authType) {
        this.authType = authType;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getVaultJwtProviderId() {
        return vaultJwtProviderId;
    }

    public void setVaultJwtProviderId(String vaultJwtProviderId) {
        this.vaultJwtProviderId = vaultJwtProviderId;
    }

    public String getVaultRoleClaim() {
        return vaultRoleClaim;
    }

    public void setVaultRoleClaim(String vaultRoleClaim) {
        this.vaultRoleClaim = vaultRoleClaim;
    }

    public String getSsoAuthEndpointURL() {
        return ssoAuthEndpointURL;
    }

    public void setSsoAuthEndpointURL(String ssoAuthEndpointURL) {
        this.ssoAuthEndpointURL = ssoAuthEndpointURL;
    }

    public String getSsoTokenEndpointURL() {
        return ssoTokenEndpointURL;
    }

    public void setSsoTokenEndpointURL(String ssoTokenEndpointURL) {
        this.ssoTokenEndpointURL = ssoTokenEndpointURL;
    }

    public String getSsoClientId() {
        return ssoClientId;
    }

    public void setSsoClientId(String ssoClientId) {
        this.ssoClientId = ssoClientId;
    }

    public String getSsoClientSecret() {
        return ssoClientSecret;
    }

    public void setSsoClientSecret(String ssoClientSecret) {
        this.ssoClientSecret = ssoClientSecret;
    }

    public int getSsoCallbackPort() {
        return ssoCallbackPort;
    }

    public void setSsoCallbackPort(int ssoCallbackPort) {
        this.ssoCallbackPort = ssoCallbackPort;
    }
}
