/*
 * Edits one secret parameters configuration for a given provider in a modal dialog, used both for
 * creating a configuration and for changing an existing one. The dialog area shows the provider
 * read-only, ID and name fields, and, when the property configurator registry has a descriptor for
 * the configuration, the provider-specific controls loaded from it. Each change to ID or name
 * re-checks whether OK may be enabled. On OK the configurator's settings, ID and name are written
 * into the configuration, which is then stored in the parameters provider registry, and its cached
 * credentials in the workspace session are invalidated.
 */
package com.renritor.ui.internal.preferences.secrets;

import com.renritor.model.datasource.parameters.DBPParametersConfiguration;
import com.renritor.model.datasource.parameters.registry.DBPParametersProviderDescriptor;
import com.renritor.model.datasource.parameters.registry.DBPParametersProviderRegistry;
import com.renritor.ui.internal.UICoreMessages;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.auth.SMSession;
import org.jkiss.dbeaver.registry.configurator.UIPropertyConfiguratorDescriptor;
import org.jkiss.dbeaver.registry.configurator.UIPropertyConfiguratorRegistry;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.IObjectPropertyConfigurator;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.dialogs.BaseDialog;
import org.jkiss.utils.CommonUtils;

class EditConfigurationDialog extends BaseDialog {
    private final DBPParametersProviderDescriptor provider;
    private final DBPParametersConfiguration configuration;
    /**
     * True when the configuration was just created: the ID stays editable, gets initial focus and
     * must not collide with an existing configuration.
     */
    private final boolean newConfiguration;
    private Text idText;
    private Text nameText;
    /**
     * Stays null when no configurator descriptor matches or createConfigurator throws; okPressed
     * then returns without saving or closing.
     */
    private IObjectPropertyConfigurator<DBPParametersConfiguration, DBPParametersConfiguration> configurator;

    public EditConfigurationDialog(Shell parentShell, DBPParametersProviderDescriptor provider, DBPParametersConfiguration configuration, boolean newConfiguration) {
        super(parentShell, "Edit secret configuration", null);
        this.provider = provider;
        this.configuration = configuration;
        this.newConfiguration = newConfiguration;
    }

    @Override
    protected Composite createDialogArea(Composite parent) {
        Composite dialogArea = super.createDialogArea(parent);
        Composite composite = UIUtils.createComposite(dialogArea, 2);
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));

        Text providerText = UIUtils.createLabelText(composite, "Provider", provider.getLabel() + " (" + provider.getId() + ")", SWT.BORDER);
        providerText.setEditable(false);

        // Existing configurations keep their ID because the field is read-only unless
        // newConfiguration is set, which is why the duplicate check in okPressed only runs for new
        // ones.
        idText = UIUtils.createLabelText(composite, "ID", CommonUtils.notEmpty(configuration.getConfigurationId()), SWT.BORDER | (newConfiguration ? SWT.NONE : SWT.READ_ONLY));
        idText.addModifyListener(e -> updateButtons());

        nameText = UIUtils.createLabelText(composite, "Name", CommonUtils.notEmpty(configuration.getConfigurationName()));
        nameText.addModifyListener(e -> updateButtons());

        // Called only after both text fields exist, because the check reads both of them. OK is
        // created after the dialog area, so the check runs again once the buttons exist.
        updateButtons();
        if (newConfiguration) {
            idText.setFocus();
        } else {
            nameText.setFocus();
        }

        UIPropertyConfiguratorDescriptor uiCfgDescriptor = UIPropertyConfiguratorRegistry.getInstance().getDescriptor(configuration);
        if (uiCfgDescriptor != null) {
            try {
                configurator = uiCfgDescriptor.createConfigurator();
                // The change callback does nothing, so edits in the provider controls do not
                // re-run updateButtons; completeness is checked only on OK.
                configurator.createControl(composite, configuration, () -> {});
                // Load config
                configurator.loadSettings(configuration);
            } catch (Exception e) {
                // The error is shown instead of thrown, so the dialog still opens with at least
                // the provider, ID and name fields.
                DBWorkbench.getPlatformUI().showError(UICoreMessages.secret_configurator_error_title, UICoreMessages.secret_configurator_error_message, e);
            }
        }

        return dialogArea;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        super.createButtonsForButtonBar(parent);
        updateButtons();
    }

    private void updateButtons() {
        // OK is enabled only when both fields are non-empty, e.g. ID "vault" with an empty name
        // keeps it disabled.
        enableButton(IDialogConstants.OK_ID, !CommonUtils.isEmpty(idText.getText()) && !CommonUtils.isEmpty(nameText.getText()));
    }

    @Override
    protected void okPressed() {
        if (configurator == null) {
            return;
        }
        try {
            String cfgId = idText.getText();
            if (newConfiguration) {
                // A registry hit for the typed ID rejects the new configuration through the catch
                // below, keeping the dialog open.
                if (DBPParametersProviderRegistry.getInstance().getProviderConfiguration(cfgId) != null) {
                    throw new DBException("Configuration '" + cfgId + "' already exists");
                }
            }
            // ID and name are set after saveSettings, so the text field values are the ones
            // stored, and the completeness check then sees the saved state.
            configurator.saveSettings(this.configuration);
            this.configuration.setConfigurationId(cfgId);
            this.configuration.setConfigurationName(nameText.getText());
            if (!configurator.isComplete()) {
                throw new DBException("Configuration is incomplete");
            }
            DBPParametersProviderRegistry.getInstance().addOrUpdateConfiguration(this.configuration);

            // Invalidate cached credentials of this configuration in the workspace session
            SMSession workspaceSession = DBWorkbench.getPlatform().getWorkspace().getWorkspaceSession();
            // Without a workspace session there is nothing to invalidate, and the save still
            // completes.
            if (workspaceSession != null) {
                provider.getInstance().invalidateCredentials(workspaceSession, this.configuration);
            }
        } catch (DBException e) {
            DBWorkbench.getPlatformUI().showError(UICoreMessages.secret_configuration_save_title, null, e);
            // Returning before super.okPressed keeps the dialog open so the input can be
            // corrected; no step after the failing one has run.
            return;
        }
        super.okPressed();
    }
}
