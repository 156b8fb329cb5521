/*
 * Builds and drives the settings form for a Vault parameters provider, in which one auth-type
 * combo decides which credential group is visible, saved and required. createControl creates the
 * server URL field, the combo and titled groups for token, JWT, OAuth2 and username/password
 * credentials, plus a global checkbox only in a distributed application. updateVisibilityOfForm
 * then shows only the groups the selected type needs. loadSettings fills every field and reselects
 * the stored type, saveSettings writes the shared fields plus those of the selected type, and
 * isComplete checks what that type needs. createControl must run first.
 */
package com.renritor.ui.security.vault;

import com.renritor.model.vault.VaultParametersProviderConfiguration;
import com.renritor.ui.internal.UICoreMessages;

import java.util.Arrays;
import java.util.Objects;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.widgets.CompositeFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.IObjectPropertyConfigurator;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.utils.CommonUtils;

/**
 * Creation of configurator model for vault parameters
 */
public class VaultParametersProviderConfigurator implements
    IObjectPropertyConfigurator<VaultParametersProviderConfiguration, VaultParametersProviderConfiguration> {

    /**
     * Range of the OAuth2 callback port spinner; the lower bound is also its starting value, so a
     * new form shows port 0 until settings are loaded.
     */
    private static final int PORT_MAX_VALUE = 65535;
    private static final int PORT_MIN_VALUE = 0;
    /**
     * Its items are auth-type display names, not enum constants; getSelectedAuthType maps the
     * selected name back to the enum.
     */
    private Combo authType;

    private Text serverUrl;
    private Text tokenText;
    private Button isGlobalCheckbox;

    /**
     * The JWT fields are shared with OAuth2: their group is shown for both types, and both the JWT
     * and the OAUTH2 save paths write them.
     */
    private Text jwtText;
    private Text jwtRoleText;
    private Text oauthAuthURLText;
    private Text oauthTokenURLText;
    private Text oauthClientIdText;
    private Text oauthClientSecretText;

    private Text oauthCallbackURLText;
    /**
     * Its selection listener rebuilds the read-only callback URL text, so the URL follows the
     * port.
     */
    private Spinner oauthCallbackPortSpinner;

    private Text usernameText;
    private Text passwordText;

    private Composite tokenGroup;
    private Composite passwordGroup;
    private Composite jwtGroup;
    private Composite oauthGroup;

    /**
     * Kept from createControl so that loadSettings can run the visibility update on the same
     * parent.
     */
    private Composite controlsParent;

    @Override
    public void createControl(
        @NotNull Composite parent,
        @NotNull VaultParametersProviderConfiguration object,
        @Nullable Runnable propertyChangeListener)
    {
        controlsParent = parent;
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        // The width hint scales with the font; for a font height of 15 pixels, the URL field asks
        // for 750 pixels.
        gd.widthHint = 50 * UIUtils.getFontHeight(parent);
        serverUrl = UIUtils.createLabelText(
            parent,
            UICoreMessages.vault_server_url_label,
            CommonUtils.notEmpty(object.getVaultUrl()),
            SWT.BORDER, gd);

        UIUtils.createControlLabel(parent, UICoreMessages.vault_auth_type_label);
        Composite authTypeGroup = UIUtils.createComposite(parent, 2);

        authType = new Combo(authTypeGroup, SWT.DROP_DOWN | SWT.READ_ONLY);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 1;
        authType.setLayoutData(gd);
        // Only auth types whose canShow() is true are offered, in enum order. Selecting index 0
        // makes the first offered type the default, so a selection exists from the start whenever
        // at least one type is offered.
        for (VaultParametersProviderConfiguration.AuthType authType : VaultParametersProviderConfiguration.AuthType.values()) {
            if (authType.canShow()) {
                this.authType.add(authType.getName());
            }
        }
        this.authType.select(0);
        // Switching the type shows and hides groups, so the form is laid out again and the shell
        // is resized to fit.
        authType.addSelectionListener(SelectionListener.widgetSelectedAdapter(selectionEvent -> {
            updateVisibilityOfForm(parent, true);
        }));

        // Groups for every auth type are created up front; only visibility decides which ones the
        // user sees.
        tokenGroup = UIUtils.createTitledComposite(
            parent, UICoreMessages.vault_token_group_label, 2,
            GridData.FILL_HORIZONTAL | GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_BEGINNING, 300, 2);
        tokenText = UIUtils.createLabelText(tokenGroup, UICoreMessages.vault_token_label, null, SWT.BORDER | SWT.PASSWORD);

        jwtGroup = UIUtils.createTitledComposite(
            parent, UICoreMessages.vault_jwt_group_label, 2,
            GridData.FILL_HORIZONTAL | GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_BEGINNING, 300, 2);

        jwtText = UIUtils.createLabelText(jwtGroup, UICoreMessages.vault_jwt_provider_label, null, SWT.BORDER);
        jwtText.setToolTipText(UICoreMessages.vault_jwt_provider_tooltip);

        jwtRoleText = UIUtils.createLabelText(jwtGroup, UICoreMessages.vault_jwt_role_label, null, SWT.BORDER);
        jwtRoleText.setToolTipText(UICoreMessages.vault_jwt_role_tooltip);

        oauthGroup = UIUtils.createTitledComposite(parent, UICoreMessages.vault_oauth_group_label, 2,
            GridData.FILL_HORIZONTAL | GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_BEGINNING, 300, 2);
        oauthAuthURLText = UIUtils.createLabelText(
            oauthGroup,
            UICoreMessages.vault_oauth_auth_url_label,
            null,
            SWT.BORDER
        );
        oauthTokenURLText = UIUtils.createLabelText(
            oauthGroup, UICoreMessages.vault_oauth_token_url_label,
            null,
            SWT.BORDER
        );

        UIUtils.createControlLabel(oauthGroup, UICoreMessages.vault_oauth_callback_port_label);
        // A three-column row shared by the port spinner and the read-only callback URL field.
        Composite callbackGroup = CompositeFactory.newComposite(SWT.NONE)
            .layout(GridLayoutFactory.fillDefaults().numColumns(3).create())
            .layoutData(GridDataFactory.fillDefaults().grab(true, false).create())
            .create(oauthGroup);
        oauthCallbackPortSpinner = UIUtils.createSpinner(
            callbackGroup,
            null,
            PORT_MIN_VALUE,
            PORT_MIN_VALUE,
            PORT_MAX_VALUE
        );
        oauthCallbackPortSpinner.addSelectionListener(SelectionListener.widgetSelectedAdapter(
            e -> oauthCallbackURLText.setText(String.format(
                "http://localhost:%s%s",
                oauthCallbackPortSpinner.getSelection(),
                "/callback"
            ))));
        oauthCallbackURLText = UIUtils.createLabelText(
            callbackGroup,
            UICoreMessages.vault_oauth_callback_url_label,
            null,
            SWT.BORDER
        );
        // Read-only, because its value is always derived from the spinner.
        oauthCallbackURLText.setEditable(false);

        oauthClientIdText = UIUtils.createLabelText(
            oauthGroup,
            UICoreMessages.vault_oauth_client_id_label,
            null,
            SWT.BORDER
        );
        oauthClientSecretText = UIUtils.createLabelText(
            oauthGroup,
            UICoreMessages.vault_oauth_client_secret_label,
            null,
            SWT.BORDER | SWT.PASSWORD
        );

        passwordGroup = UIUtils.createTitledComposite(
            parent, UICoreMessages.vault_password_group_label, 2,
            GridData.FILL_HORIZONTAL | GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_BEGINNING, 300, 2);
        usernameText = UIUtils.createLabelText(passwordGroup, UICoreMessages.vault_username_label, null, SWT.BORDER);
        passwordText = UIUtils.createLabelText(
            passwordGroup, UICoreMessages.vault_password_label, null, SWT.BORDER | SWT.PASSWORD);

        // The global checkbox exists only in a distributed application; load and save skip it when
        // it is null, leaving the configuration's flag as it was.
        if (DBWorkbench.getPlatform().getApplication().isDistributed()) {
            isGlobalCheckbox = UIUtils.createCheckbox(
                parent,
                "Global Configuration",
                object.isGlobalConfiguration()
            );
        }

        // The first pass hides the groups that do not match the default type, without resizing the
        // shell.
        updateVisibilityOfForm(parent, false);
    }

    /**
     * Shows each group's parent container only when the selected type needs it: token for TOKEN,
     * username/password for USERNAME_PASSWORD, JWT for both JWT and OAUTH2, and OAuth2 for OAUTH2
     * alone. Then it lays out the whole tree again. The shell is resized only when asked, which
     * the combo listener does.
     */
    private void updateVisibilityOfForm(Composite parent, boolean resizeShell) {
        final VaultParametersProviderConfiguration.AuthType selectedAuthType = getSelectedAuthType();
        UIUtils.setControlVisible(
            tokenGroup.getParent(), VaultParametersProviderConfiguration.AuthType.TOKEN == selectedAuthType);
        UIUtils.setControlVisible(
            passwordGroup.getParent(), VaultParametersProviderConfiguration.AuthType.USERNAME_PASSWORD == selectedAuthType);
        UIUtils.setControlVisible(
            jwtGroup.getParent(),
            VaultParametersProviderConfiguration.AuthType.JWT == selectedAuthType
                || VaultParametersProviderConfiguration.AuthType.OAUTH2 == selectedAuthType
        );
        UIUtils.setControlVisible(
            oauthGroup.getParent(), VaultParametersProviderConfiguration.AuthType.OAUTH2 == selectedAuthType);
        parent.layout(true, true);

        if (resizeShell) {
            UIUtils.resizeShell(parent.getShell());
        }
    }

    @Override
    public void loadSettings(@NotNull VaultParametersProviderConfiguration vaultParametersProviderConfiguration) {
        serverUrl.setText(CommonUtils.notEmpty(vaultParametersProviderConfiguration.getVaultUrl()));
        // Every field is loaded whatever the auth type, so values stored for other types appear if
        // the user switches to them.
        tokenText.setText(CommonUtils.notEmpty(vaultParametersProviderConfiguration.getToken()));

        if (isGlobalCheckbox != null) {
            isGlobalCheckbox.setSelection(vaultParametersProviderConfiguration.isGlobalConfiguration());
        }

        usernameText.setText(CommonUtils.notEmpty(vaultParametersProviderConfiguration.getUsername()));
        passwordText.setText(CommonUtils.notEmpty(vaultParametersProviderConfiguration.getPassword()));

        jwtText.setText(CommonUtils.notEmpty(vaultParametersProviderConfiguration.getVaultJwtProviderId()));
        jwtRoleText.setText(CommonUtils.notEmpty(vaultParametersProviderConfiguration.getVaultRoleClaim()));

        oauthAuthURLText.setText(CommonUtils.notEmpty(vaultParametersProviderConfiguration.getSsoAuthEndpointURL()));
        oauthTokenURLText.setText(CommonUtils.notEmpty(vaultParametersProviderConfiguration.getSsoTokenEndpointURL()));
        oauthClientSecretText.setText(CommonUtils.notEmpty(vaultParametersProviderConfiguration.getSsoClientSecret()));
        oauthClientIdText.setText(CommonUtils.notEmpty(vaultParametersProviderConfiguration.getSsoClientId()));

        // Setting the selection in code fires no selection event in SWT, so the listener is
        // triggered by hand to bring the callback URL in line with the loaded port.
        oauthCallbackPortSpinner.setSelection(vaultParametersProviderConfiguration.getSsoCallbackPort());
        oauthCallbackPortSpinner.notifyListeners(SWT.Selection, new Event());

        // Reselects the type by display name. If the stored type is not among the offered items,
        // indexOf returns -1, which SWT's Combo.select ignores, so the previous selection stays.
        // The visibility update then matches the groups to whatever is selected.
        authType.select(Arrays.asList(authType.getItems()).indexOf(vaultParametersProviderConfiguration.getAuthType().getName()));
        updateVisibilityOfForm(controlsParent, false);
    }

    @Override
    public void saveSettings(@NotNull VaultParametersProviderConfiguration vaultParametersProviderConfiguration) {
        // The URL and token are written for every auth type; the global flag is written only when
        // its checkbox exists.
        vaultParametersProviderConfiguration.setVaultUrl(serverUrl.getText());
        vaultParametersProviderConfiguration.setToken(tokenText.getText());

        if (isGlobalCheckbox != null) {
            vaultParametersProviderConfiguration.setGlobalConfiguration(isGlobalCheckbox.getSelection());
        }

        // With no recognised type, nothing more is written. Otherwise only the selected type's
        // fields are saved, and fields of the other types keep whatever values the configuration
        // already held.
        final VaultParametersProviderConfiguration.AuthType selectedAuthType = getSelectedAuthType();
        if (selectedAuthType == null) {
            return;
        }
        switch (selectedAuthType) {
            case TOKEN -> {
                vaultParametersProviderConfiguration.setAuthType(VaultParametersProviderConfiguration.AuthType.TOKEN);
                vaultParametersProviderConfiguration.setToken(tokenText.getText());
            }
            case JWT -> {
                vaultParametersProviderConfiguration.setAuthType(VaultParametersProviderConfiguration.AuthType.JWT);
                vaultParametersProviderConfiguration.setVaultJwtProviderId(jwtText.getText());
                vaultParametersProviderConfiguration.setVaultRoleClaim(jwtRoleText.getText());
            }
            case USERNAME_PASSWORD -> {
                vaultParametersProviderConfiguration.setAuthType(VaultParametersProviderConfiguration.AuthType.USERNAME_PASSWORD);
                vaultParametersProviderConfiguration.setUsername(usernameText.getText());
                vaultParametersProviderConfiguration.setPassword(passwordText.getText());
            }
            // OAuth2 saves the shared JWT provider and role together with the SSO endpoints, the
            // client credentials and the callback port.
            case OAUTH2 -> {
                vaultParametersProviderConfiguration.setAuthType(VaultParametersProviderConfiguration.AuthType.OAUTH2);
                vaultParametersProviderConfiguration.setVaultJwtProviderId(jwtText.getText());
                vaultParametersProviderConfiguration.setVaultRoleClaim(jwtRoleText.getText());
                vaultParametersProviderConfiguration.setSsoAuthEndpointURL(oauthAuthURLText.getText());
                vaultParametersProviderConfiguration.setSsoTokenEndpointURL(oauthTokenURLText.getText());
                vaultParametersProviderConfiguration.setSsoClientId(oauthClientIdText.getText());
                vaultParametersProviderConfiguration.setSsoClientSecret(oauthClientSecretText.getText());
                vaultParametersProviderConfiguration.setSsoCallbackPort(oauthCallbackPortSpinner.getSelection());
            }
            default -> {
            }
        }
    }

    @Override
    public void resetSettings(VaultParametersProviderConfiguration vaultParametersProviderConfiguration) {

    }

    /**
     * Does a linear search by display name over all enum constants and returns null when no name
     * matches the selected combo item.
     */
    private VaultParametersProviderConfiguration.AuthType getSelectedAuthType() {
        final String selectedAuthType = authType.getItems()[authType.getSelectionIndex()];
        for (VaultParametersProviderConfiguration.AuthType authType : VaultParametersProviderConfiguration.AuthType.values()) {
            if (Objects.equals(selectedAuthType, authType.getName())) {
                return authType;
            }
        }
        return null;
    }

    @Override
    public boolean isComplete() {
        final VaultParametersProviderConfiguration.AuthType selectedAuthType = getSelectedAuthType();
        if (selectedAuthType == null) {
            return false;
        }
        // The server URL is required for every type. TOKEN then needs a token, JWT a provider,
        // USERNAME_PASSWORD both username and password, and OAUTH2 the auth URL, JWT provider,
        // client ID and token URL. Role, client secret and port are not checked, so OAUTH2 with
        // everything but the client secret filled in counts as complete. A type with no case here
        // passes once the URL is set.
        if (CommonUtils.isNotEmpty(serverUrl.getText())) {
            switch (selectedAuthType) {
                case TOKEN -> {
                    if (CommonUtils.isEmpty(tokenText.getText())) {
                        return false;
                    }
                }
                case JWT -> {
                    if (CommonUtils.isEmpty(jwtText.getText())) {
                        return false;
                    }
                }
                case USERNAME_PASSWORD -> {
                    if (CommonUtils.isEmpty(usernameText.getText()) || CommonUtils.isEmpty(passwordText.getText())) {
                        return false;
                    }
                }
                case OAUTH2 -> {
                    if (CommonUtils.isEmpty(oauthAuthURLText.getText()) ||
                        CommonUtils.isEmpty(jwtText.getText()) ||
                        CommonUtils.isEmpty(oauthClientIdText.getText()) ||
                        CommonUtils.isEmpty(oauthTokenURLText.getText())
                    ) {
                        return false;
                    }
                }
            }
        } else {
            return false;
        }
        return true;
    }
}
