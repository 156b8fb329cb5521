/*
 * Preference and property page listing the secret parameters configurations from the parameters
 * provider registry in a two-column table of configuration name and provider label, with buttons
 * to add, edit and delete them. Adding runs ProviderSelectDialog and then EditConfigurationDialog
 * on a default configuration from the chosen provider; editing opens EditConfigurationDialog on
 * the selected row, also on double-click. Each table row carries its configuration as item data,
 * and updateButtons turns the current row into selectedConfiguration, which edit and delete read.
 * The dialogs and delete write to the registry directly, so the page's OK has nothing left to
 * save. When the workspace has secret providers disabled, only a message label is shown.
 */
package com.renritor.ui.internal.preferences.secrets;

import com.renritor.model.datasource.parameters.DBPParametersConfiguration;
import com.renritor.model.datasource.parameters.registry.DBPParametersProviderDescriptor;
import com.renritor.model.datasource.parameters.registry.DBPParametersProviderRegistry;
import com.renritor.ui.internal.UICoreMessages;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.UIIcon;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.preferences.AbstractPrefPage;

public class SecretParametersProvidersPrefPage extends AbstractPrefPage implements IWorkbenchPreferencePage, IWorkbenchPropertyPage {

    public static final String PAGE_ID = "com.renritor.preferences.secretManagers";

    private static final Log log = Log.getLog(SecretParametersProvidersPrefPage.class);

    private Table configsTable;
    private IAdaptable element;
    private DBPParametersConfiguration selectedConfiguration;
    private Button editButton;
    private Button deleteButton;
    /**
     * Read once in the constructor; the page content depends on it and it is not re-read.
     */
    private final boolean enabledSecretManagement;

    public SecretParametersProvidersPrefPage() {
        noDefaultAndApplyButton();
        enabledSecretManagement = DBWorkbench.getPlatform().getWorkspace().isEnabledSecretProviders();
    }

    @Override
    protected Control createPreferenceContent(Composite parent) {
        final Composite group = UIUtils.createComposite(parent, 2);

        if (!enabledSecretManagement) {
            // With secret management disabled the table and buttons are never created and this
            // label is returned instead.
            return UIUtils.createLabel(parent, UICoreMessages.preference_page_disabled_secret_management);
        }

        configsTable = new Table(group, SWT.SINGLE | SWT.BORDER);
        configsTable.setLayoutData(new GridData(GridData.FILL_BOTH));
        UIUtils.createTableColumn(configsTable, SWT.LEFT, "Configuration");
        UIUtils.createTableColumn(configsTable, SWT.LEFT, "Provider");
        configsTable.setHeaderVisible(true);
        configsTable.setLayoutData(new GridData(GridData.FILL_BOTH));
        // Double-click edits the selected row; editSelectedConfiguration does nothing when
        // selectedConfiguration is null.
        configsTable.addMouseListener(MouseListener.mouseDoubleClickAdapter(e -> editSelectedConfiguration()));

        final Composite toolbar = UIUtils.createComposite(group, 1);
        toolbar.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));

        UIUtils.createPushButton(
            toolbar,
            null,
            "Add secret parameters configuration",
            UIIcon.ADD,
        SelectionListener.widgetSelectedAdapter(e -> {
            createNewConfiguration();
        }));

        editButton = UIUtils.createPushButton(
                toolbar,
                null,
                "Edit configuration",
                UIIcon.EDIT,
                SelectionListener.widgetSelectedAdapter(e -> {
                    editSelectedConfiguration();
                }));
        // Edit and delete start disabled because no row is selected yet; updateButtons enables
        // them once one is.
        editButton.setEnabled(false);

        deleteButton = UIUtils.createPushButton(
                toolbar,
                null,
                "Delete configuration",
                UIIcon.DELETE,
                SelectionListener.widgetSelectedAdapter(e -> {
                    deleteSelectedConfiguration();
                }));
        deleteButton.setEnabled(false);

        configsTable.addSelectionListener(SelectionListener.widgetSelectedAdapter(selectionEvent -> updateButtons()));

        // Rows are filled later on the UI thread through performDefaults, with columns packed
        // before and after so their widths fit the loaded names.
        UIUtils.asyncExec(() -> {
            UIUtils.packColumns(configsTable, true);
            performDefaults();
            UIUtils.packColumns(configsTable, true);
        });

        return group;
    }

    private void deleteSelectedConfiguration() {
        // Relies on selectedConfiguration being set, which the delete button ensures by being
        // enabled only while a row is selected.
        if (UIUtils.confirmAction(getShell(), UICoreMessages.secret_configuration_delete_confirm_title, NLS.bind(UICoreMessages.secret_configuration_delete_confirm_message, selectedConfiguration.getConfigurationName()))) {
            try {
                // The registry delete runs first; if it throws, the table row and selection are
                // left as they were.
                DBPParametersProviderRegistry.getInstance().deleteConfiguration(selectedConfiguration.getConfigurationId());
                TableItem item = configsTable.getItem(configsTable.getSelectionIndex());
                item.dispose();
                this.selectedConfiguration = null;
                updateButtons();
            } catch (DBException e) {
                DBWorkbench.getPlatformUI().showError(UICoreMessages.secret_configuration_delete_title, UICoreMessages.secret_configuration_delete_error, e);
            }
        }
    }

    private void createNewConfiguration() {
        ProviderSelectDialog selectDialog = new ProviderSelectDialog(getShell());
        if (selectDialog.open() == IDialogConstants.OK_ID) {
            DBPParametersProviderDescriptor provider = selectDialog.getSelectedProvider();
            if (provider == null) {
                return;
            }
            // The new configuration is added to the table only when the edit dialog's OK went
            // through, which is also when it was stored in the registry.
            DBPParametersConfiguration newCfg = provider.getInstance().createDefaultConfiguration();
            EditConfigurationDialog cfgDialog = new EditConfigurationDialog(getShell(), provider, newCfg, true);
            if (cfgDialog.open() == IDialogConstants.OK_ID) {
                addConfigurationItem(newCfg);
            }
        }
    }

    private void editSelectedConfiguration() {
        DBPParametersProviderDescriptor provider = getSelectedConfigurationProvider();
        if (provider != null) {
            EditConfigurationDialog cfgDialog = new EditConfigurationDialog(getShell(), provider, selectedConfiguration, false);
            if (cfgDialog.open() == IDialogConstants.OK_ID) {
                // Only the name column is refreshed; the dialog keeps the same provider, so the
                // provider column stays valid.
                configsTable.getItem(configsTable.getSelectionIndex()).setText(selectedConfiguration.getConfigurationName());
            }
        }
    }

    private void updateButtons() {
        int selectionIndex = configsTable.getSelectionIndex();
        // The row's data is the configuration attached in addConfigurationItem, so the table index
        // resolves directly to the configuration object.
        selectedConfiguration = selectionIndex < 0 ? null : (DBPParametersConfiguration) configsTable.getItem(selectionIndex).getData();
        editButton.setEnabled(selectedConfiguration != null);
        deleteButton.setEnabled(selectedConfiguration != null);
    }

    public DBPParametersConfiguration getSelectedConfiguration() {
        return selectedConfiguration;
    }

    /**
     * Returns null both when nothing is selected and when the provider lookup fails, in which case
     * the error is only logged.
     */
    private DBPParametersProviderDescriptor getSelectedConfigurationProvider() {
        if (selectedConfiguration == null) {
            return null;
        }
        try {
            return DBPParametersProviderRegistry.getInstance().getProviderDescriptor(selectedConfiguration.getProviderId());
        } catch (DBException e) {
            log.error(e);
            return null;
        }
    }

    @Override
    public void init(IWorkbench workbench) {

    }

    @Override
    protected void performDefaults() {
        DBPParametersProviderRegistry registry = DBPParametersProviderRegistry.getInstance();
        for (DBPParametersConfiguration config : registry.getAllConfigurations(true)) {
            addConfigurationItem(config);
        }
    }

    private void addConfigurationItem(DBPParametersConfiguration config) {
        TableItem item = new TableItem(configsTable, SWT.NONE);
        item.setData(config);
        item.setText(0, config.getConfigurationName());
        try {
            DBPParametersProviderDescriptor providerDescriptor = DBPParametersProviderRegistry.getInstance().getProviderDescriptor(config.getProviderId());

            item.setText(1, providerDescriptor.getLabel());
        } catch (DBException e) {
            // When the provider cannot be resolved, the error message is shown in the provider
            // column instead of its label.
            item.setText(1, e.getMessage());
        }
    }

    /**
     * Always valid, and performOk saves nothing, since each add, edit and delete has already been
     * written to the registry.
     */
    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public boolean performOk() {
       return true;
    }

    @Override
    public IAdaptable getElement() {
        return element;
    }

    @Override
    public void setElement(IAdaptable element) {
        this.element = element;
    }
}
