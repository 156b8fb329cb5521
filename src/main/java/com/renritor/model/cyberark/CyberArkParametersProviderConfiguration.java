/*
 * Holds one stored provider configuration's login settings as plain fields: the server's base URL,
 * account, user name, API key, policy branch and whether to trust the server certificate. The
 * registry writes it to JSON from these fields, with the provider ID added, and reads it back into
 * this class.
 */
package com.renritor.model.cyberark;

import com.renritor.model.datasource.parameters.DBPParametersConfiguration;

/**
 * Configuration of the CyberArk secret provider: server, account, API key login and policy branch.
 */
public class CyberArkParametersProviderConfiguration extends DBPParametersConfiguration {

    /**
     * The ID the registry writes with each stored configuration of this class and looks up on load
     * to choose the provider that makes it.
     */
    public static final String PROVIDER_ID = "cyberark";

    private String baseUrl;
    private String account;
    private String username;
    private String apiKey;
    private String policyBranch;
    private boolean trustCertificate;

    /**
     * Fixed for every instance, so a saved entry always loads back into this class.
     */
    @Override
    public String getProviderId() {
        return PROVIDER_ID;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getPolicyBranch() {
        return policyBranch;
    }

    public void setPolicyBranch(String policyBranch) {
        this.policyBranch = policyBranch;
    }

    public boolean isTrustCertificate() {
        return trustCertificate;
    }

    public void setTrustCertificate(boolean trustCertificate) {
        this.trustCertificate = trustCertificate;
    }
}
