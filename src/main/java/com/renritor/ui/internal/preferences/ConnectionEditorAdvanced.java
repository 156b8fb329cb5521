/*
 * Binds a connection to one external secret-parameter configuration plus a secret name, through a
 * section in the connection editor. createControl builds the widgets once, loadSettings fills them
 * from a DataSourceDescriptorPro's stored external parameters, and saveSettings writes them back
 * or removes them. All three share selectedConfig, the combo and the secret name field. When no
 * configurations exist or the workspace has secret providers disabled, no widgets are created,
 * loadSettings does nothing and saveSettings clears the connection's external parameters.
 */
package com.renritor.ui.internal.preferences;

import com.renritor.model.datasource.DataSourceDescriptorPro;
import com.renritor.model.datasource.parameters.DBPDatasourceExternalParameters;
import com.renritor.model.datasource.parameters.DBPParametersConfiguration;
import com.renritor.model.datasource.parameters.registry.DBPParametersProviderDescriptor;
import com.renritor.model.datasource.parameters.registry.DBPParametersProviderRegistry;
import com.renritor.ui.internal.UICoreMessages;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.app.DBPApplicationType;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.UIServiceConnectionEditor;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.utils.CommonUtils;

/**
 * Connection editor section for external secret parameters
 */
public class ConnectionEditorAdvanced implements UIServiceConnectionEditor {

    private static final Log log = Log.getLog(ConnectionEditorAdvanced.class);

    private Text secretNameText;
    /**
     * All registered configurations, read once in createControl; combo item i+1 shows element i,
     * because item 0 is the none entry.
     */
    private List<? extends DBPParametersConfiguration> paramConfigs;
    private Combo configsCombo;
    /**
     * Parameters object read from the connection in loadSettings; saveSettings updates this same
     * instance when it is present instead of creating a new one.
     */
    private DBPDatasourceExternalParameters externalParams;
    /**
     * Chosen configuration, or null for none; set by the combo listener, preset in loadSettings
     * when only one configuration exists, and read by saveSettings and the web warning.
     */
    private DBPParametersConfiguration selectedConfig;
    /**
     * Created only in distributed mode, so it stays null otherwise and updateWebUnsupportedWarning
     * does nothing.
     */
    private Control webUnsupportedWarning;

    @Override
    public void createControl(Composite parent, DBPDataSourceContainer object, Runnable propertyChangeListener) {
        DBPParametersProviderRegistry externalParamProviderRegistry = DBPParametersProviderRegistry.getInstance();
        paramConfigs = externalParamProviderRegistry.getAllConfigurations(false);
        // Returning here leaves every widget field null; loadSettings repeats the same test so it
        // never touches them.
        if (paramConfigs.isEmpty() || !DBWorkbench.getPlatform().getWorkspace().isEnabledSecretProviders()) {
            return;
        }

        // With exactly one configuration there is nothing to choose, so the combo is skipped and
        // the group takes that provider's label, falling back to the generic title when the
        // provider id is unknown.
        DBPParametersConfiguration singleConfig = paramConfigs.size() == 1 ? paramConfigs.get(0) : null;
        DBPParametersProviderDescriptor singleProvider = singleConfig == null ? null : externalParamProviderRegistry.getProviderOrNull(singleConfig.getProviderId());

        // Four columns fit two label/control pairs per row (combo and secret name); two columns
        // fit only the secret name pair.
        Composite group = UIUtils.createTitledComposite(parent, singleProvider == null ? UICoreMessages.connection_editor_secret_parameters : singleProvider.getLabel(),
            singleConfig == null ? 4 : 2, GridData.FILL_HORIZONTAL);

        if (singleConfig == null) {
            configsCombo = UIUtils.createLabelCombo(group, UICoreMessages.connection_editor_secret_configuration, UICoreMessages.connection_editor_secret_configuration_tip, SWT.DROP_DOWN | SWT.READ_ONLY);
            configsCombo.add(UICoreMessages.connection_editor_secret_configuration_none);
            configsCombo.addSelectionListener(SelectionListener.widgetSelectedAdapter(selectionEvent -> {
                // Index 0 is the none entry: choosing it disables the secret name and clears the
                // selection, while index 2 picks paramConfigs.get(1).
                int selectionIndex = configsCombo.getSelectionIndex();
                secretNameText.setEnabled(selectionIndex > 0);
                selectedConfig = (selectionIndex <= 0) ? null : paramConfigs.get(selectionIndex - 1);
                updateWebUnsupportedWarning();
                propertyChangeListener.run();
            }));
            configsCombo.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));

            for (DBPParametersConfiguration cfg : paramConfigs) {
                configsCombo.add(cfg.getConfigurationName());
            }
        }

        secretNameText = UIUtils.createLabelText(group, UICoreMessages.connection_editor_secret_name, "", SWT.BORDER);
        secretNameText.addModifyListener(e -> propertyChangeListener.run());
        // Starts disabled; loadSettings or the combo listener enables it once a configuration is
        // selected.
        secretNameText.setEnabled(false);

        if (DBWorkbench.isDistributed()) {
            webUnsupportedWarning = UIUtils.createWarningLabel(group, UICoreMessages.connection_editor_secret_configuration_web_unsupported_warning,
                SWT.NULL, singleConfig == null ? 4 : 2);
            updateWebUnsupportedWarning();
        }
    }


    @Override
    public void loadSettings(DBPDataSourceContainer dataSourceContainer) {
        if (paramConfigs.isEmpty() || !DBWorkbench.getPlatform().getWorkspace().isEnabledSecretProviders()) {
            return;
        }

        // A single configuration is the default choice even for connections with no stored
        // parameters.
        if (paramConfigs.size() == 1) {
            selectedConfig = paramConfigs.getFirst();
        }
        if (dataSourceContainer instanceof DataSourceDescriptorPro ddp) {
            externalParams = ddp.getExternalParametersConfig();

            if (externalParams != null) {
                // Stored parameters override that default: the selection is cleared first, so an
                // empty, unknown or failing configuration id leaves nothing selected, and a lookup
                // DBCException is only logged.
                selectedConfig = null;
                if (!CommonUtils.isEmpty(externalParams.getConfigurationId())) {
                    try {
                        selectedConfig = DBPParametersProviderRegistry.getInstance().getProviderConfiguration(externalParams.getConfigurationId());
                    } catch (DBCException e) {
                        log.debug(e);
                    }
                }

                if (selectedConfig != null) {
                    if (configsCombo != null) {
                        configsCombo.setText(selectedConfig.getConfigurationName());
                    }
                    // notEmpty turns a null secret name into an empty string.
                    secretNameText.setText(CommonUtils.notEmpty(externalParams.getSecretName()));
                }
            }
            secretNameText.setEnabled(selectedConfig != null);
        }
        updateWebUnsupportedWarning();
    }

    @Override
    public void saveSettings(DBPDataSourceContainer dataSourceContainer) {
        if (!(dataSourceContainer instanceof DataSourceDescriptorPro dsp)) {
            return;
        }
        // Disabled providers or no chosen configuration remove the external parameters from the
        // connection instead of storing a partial entry.
        if (paramConfigs.isEmpty() || !DBWorkbench.getPlatform().getWorkspace().isEnabledSecretProviders() || selectedConfig == null) {
            dsp.setExternalParametersConfig(null);
            return;
        }

        String secretName = secretNameText.getText();
        // An empty secret name also removes them, even when a configuration is chosen.
        if (CommonUtils.isEmpty(secretName)) {
            dsp.setExternalParametersConfig(null);
            return;
        }

        if (externalParams == null) {
            externalParams = new DBPDatasourceExternalParameters(selectedConfig.getConfigurationId(), secretName);
        } else {
            externalParams.setConfigurationId(selectedConfig.getConfigurationId());
            externalParams.setSecretName(secretName);
        }
        dsp.setExternalParametersConfig(externalParams);
    }

    @Override
    public void resetSettings(DBPDataSourceContainer dataSourceContainer) {

    }

    public boolean isComplete() {
        // Complete when there is no combo (one configuration, or no controls built) or a real
        // configuration is chosen; index 0 (none) and -1 (no selection) both count as incomplete.
        return configsCombo == null || configsCombo.getSelectionIndex() > 0;
    }

    public boolean isExternalConfigurationProvided() {
        // False when the controls were never created, as well as when the name is empty.
        return secretNameText != null && !CommonUtils.isEmpty(secretNameText.getText());
    }

    private void updateWebUnsupportedWarning() {
        if (webUnsupportedWarning != null) {
            // Shown only when a chosen configuration does not support the distributed web
            // application type.
            UIUtils.setControlVisible(webUnsupportedWarning,
                selectedConfig != null && !selectedConfig.supportsApplicationType(DBPApplicationType.DISTRIBUTED_WEB)
            );
            // Relayout the shell after changing the warning visibility
            UIUtils.asyncExec(() -> {
                // The runnable runs later, by which time the editor may have closed and the label
                // been disposed.
                if (!webUnsupportedWarning.isDisposed()) {
                    webUnsupportedWarning.getShell().layout(true, true);
                }
            });
        }
    }
}
