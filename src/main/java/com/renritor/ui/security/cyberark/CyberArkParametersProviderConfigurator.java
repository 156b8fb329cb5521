/*
 * Builds and drives the settings form for a CyberArk parameters provider. createControl lays out
 * five labelled text fields and a trust-certificate checkbox, plus a global-configuration checkbox
 * only in a distributed application, all pre-filled from the given configuration. loadSettings and
 * saveSettings copy values between these widgets and a configuration object, and isComplete tells
 * whether the form can be accepted. createControl must run first, because the other methods read
 * the widget fields it assigns.
 */
package com.renritor.ui.security.cyberark;

import com.renritor.model.cyberark.CyberArkParametersProviderConfiguration;
import com.renritor.ui.internal.UICoreMessages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.IObjectPropertyConfigurator;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.utils.CommonUtils;

/**
 * Creation of cyberark parameters provider configurator model.
 */
public class CyberArkParametersProviderConfigurator
    implements IObjectPropertyConfigurator<CyberArkParametersProviderConfiguration, CyberArkParametersProviderConfiguration> {

    private Text serverUrlText;
    private Text accountText;
    private Text usernameText;
    private Text apiKeyText;
    private Text policyBranchText;
    private Button trustCert;
    /**
     * Stays null unless the application is distributed; every use is guarded by a null check, so
     * otherwise the configuration's global flag is neither shown nor changed.
     */
    private Button isGlobalCheckbox;

    @Override
    public void createControl(
        @NotNull Composite parent, @NotNull CyberArkParametersProviderConfiguration object, @Nullable Runnable propertyChangeListener)
    {
        // Each text field is pre-filled through CommonUtils.notEmpty, so an unset configuration
        // value shows as a blank field.
        serverUrlText = UIUtils.createLabelText(
            parent,
            UICoreMessages.cyberark_server_url_label,
            CommonUtils.notEmpty(object.getBaseUrl()),
            SWT.BORDER);

        accountText = UIUtils.createLabelText(
            parent,
            UICoreMessages.cyberark_account_label,
            CommonUtils.notEmpty(object.getAccount()),
            SWT.BORDER);

        usernameText = UIUtils.createLabelText(
            parent,
            UICoreMessages.cyberark_username_label,
            CommonUtils.notEmpty(object.getUsername()),
            SWT.BORDER);

        // SWT.PASSWORD masks the API key as it is typed.
        apiKeyText = UIUtils.createLabelText(
            parent,
            UICoreMessages.cyberark_api_key_label,
            CommonUtils.notEmpty(object.getApiKey()),
            SWT.BORDER | SWT.PASSWORD);

        policyBranchText = UIUtils.createLabelText(
            parent,
            UICoreMessages.cyberark_policy_branch_label,
            CommonUtils.notEmpty(object.getPolicyBranch()),
            SWT.BORDER);


        trustCert = UIUtils.createCheckbox(parent,
            UICoreMessages.cyberark_trust_certificate_label,
            object.isTrustCertificate());

        if (DBWorkbench.getPlatform().getApplication().isDistributed()) {
            isGlobalCheckbox = UIUtils.createCheckbox(
                parent,
                UICoreMessages.cyberark_global_configuration_label,
                object.isGlobalConfiguration()
            );
        }
    }

    @Override
    public void loadSettings(@NotNull CyberArkParametersProviderConfiguration config) {
        // Overwrites every widget from the given configuration, which may differ from the object
        // createControl was built from.
        serverUrlText.setText(CommonUtils.notEmpty(config.getBaseUrl()));
        accountText.setText(CommonUtils.notEmpty(config.getAccount()));
        usernameText.setText(CommonUtils.notEmpty(config.getUsername()));
        apiKeyText.setText(CommonUtils.notEmpty(config.getApiKey()));
        policyBranchText.setText(CommonUtils.notEmpty(config.getPolicyBranch()));

        trustCert.setSelection(config.isTrustCertificate());
        if (isGlobalCheckbox != null) {
            isGlobalCheckbox.setSelection(config.isGlobalConfiguration());
        }
    }

    @Override
    public void saveSettings(@NotNull CyberArkParametersProviderConfiguration config) {
        // Text is copied exactly as typed, so a field the user cleared is stored as an empty
        // string.
        config.setBaseUrl(serverUrlText.getText());
        config.setAccount(accountText.getText());
        config.setUsername(usernameText.getText());
        config.setApiKey(apiKeyText.getText());
        config.setPolicyBranch(policyBranchText.getText());
        config.setTrustCertificate(trustCert.getSelection());
        if (isGlobalCheckbox != null) {
            config.setGlobalConfiguration(isGlobalCheckbox.getSelection());
        }
    }

    @Override
    public void resetSettings(@NotNull CyberArkParametersProviderConfiguration config) {

    }

    @Override
    public boolean isComplete() {
        // All five text fields must be non-empty, and the checkboxes never block completion; for
        // example, a form filled in except for the policy branch is incomplete.
        return CommonUtils.isNotEmpty(serverUrlText.getText()) &&
            CommonUtils.isNotEmpty(accountText.getText()) &&
            CommonUtils.isNotEmpty(usernameText.getText()) &&
            CommonUtils.isNotEmpty(apiKeyText.getText()) &&
            CommonUtils.isNotEmpty(policyBranchText.getText());
    }
}
