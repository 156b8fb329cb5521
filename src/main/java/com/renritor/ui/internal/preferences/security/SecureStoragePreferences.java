/*
 * Builds the secure-storage part of a preferences page. The first group holds checkboxes for where
 * secret data is kept. The second group holds radio buttons that choose the password provider used
 * to encrypt the secure storage. The full layout also adds change, recover and remove buttons and
 * help links, which the simplified layout leaves out. Widget handlers only record pending choices
 * in selectedProvider, providerModified and secureStorageToggled. performOk applies those choices
 * in a fixed order: resolve project secrets, switch provider, save the storage flag, re-persist
 * secrets, then reset providers. The constructor must run first because it creates every widget
 * that performOk and the refresh methods read.
 */
package com.renritor.ui.internal.preferences.security;

import com.renritor.ee.runtime.core.DBeaverEnterprisePreferences;
import com.renritor.model.DBPProjectAdvanced;
import com.renritor.ui.internal.UICoreMessages;
import com.renritor.ui.security.PasswordProviderUtils;
import com.renritor.ui.security.PasswordProvidersInfo;

import java.lang.reflect.InvocationTargetException;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.equinox.internal.security.storage.friends.InternalExchangeUtils;
import org.eclipse.equinox.internal.security.storage.friends.PasswordProviderDescription;
import org.eclipse.equinox.internal.security.storage.friends.ReEncrypter;
import org.eclipse.equinox.internal.security.ui.nls.SecUIMessages;
import org.eclipse.equinox.internal.security.ui.storage.ChangePasswordWizardDialog;
import org.eclipse.equinox.internal.security.ui.storage.PasswordRecoveryDialog;
import org.eclipse.equinox.internal.security.ui.storage.StorageUtils;
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.app.DBPDataSourceRegistry;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.impl.app.BaseWorkspaceImpl;
import org.jkiss.dbeaver.model.secret.DBSSecretBrowser;
import org.jkiss.dbeaver.model.secret.DBSSecretController;
import org.jkiss.dbeaver.registry.DataSourceDescriptor;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.ShellUtils;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.dialogs.PreferencePageDialog;
import org.jkiss.dbeaver.utils.GeneralUtils;
import org.jkiss.dbeaver.utils.HelpUtils;
import org.jkiss.utils.CommonUtils;
import org.jkiss.utils.StringUtils;
import org.osgi.service.prefs.BackingStoreException;

public class SecureStoragePreferences {
    private static final Log log = Log.getLog(DataSourceDescriptor.class);
    /**
     * Column span given to help links and to the provider and management composites; the
     * encryption group is built with two columns, so a span of 2 fills a whole row.
     */
    private static final int PARENT_COLUMNS = 2;

    private final int widthHint;
    private final boolean simplified;
    private Button buttonChangePassword;
    private Button buttonRecoverPassword;
    private Button secureStorageCheckbox;

    /**
     * Set by the radio handler by comparing against the previous click, not the loaded provider:
     * loaded X, click Y gives true, click X again gives X != Y, still true. Cleared only by
     * performOk.
     */
    private boolean providerModified = false;
    /**
     * True only while the checkbox differs from the stored preference: stored false, check gives
     * true, uncheck again gives false.
     */
    private boolean secureStorageToggled = false;
    /**
     * Pending provider choice; seeded from the loaded settings and replaced on each radio click,
     * but saved only in performOk.
     */
    private PasswordProviderDescription selectedProvider;

    /**
     * Package-private shortcut for the full, non-simplified layout.
     */
    SecureStoragePreferences(@NotNull Composite parent, int widthHint) {
        this(parent, widthHint, false);
    }

    public SecureStoragePreferences(@NotNull Composite parent, int widthHint, boolean simplified) {
        this.widthHint = widthHint;
        this.simplified = simplified;
        // Both groups are built here, so all widget fields other than the full-layout buttons
        // exist once construction ends.
        createSecretData(parent);
        createEncryptionMethod(parent);

    }

    private void createSecretData(@NotNull Composite parent) {
        Composite secretDataGroup = UIUtils.createTitledComposite(parent, UICoreMessages.pref_page_security_group_secret_data, 1, GridData.HORIZONTAL_ALIGN_BEGINNING, widthHint);

        if (!simplified) {
            UIUtils.createInfoLink(secretDataGroup, UICoreMessages.pref_page_security_group_secret_data_hint, () -> {
                ShellUtils.launchProgram(HelpUtils.getHelpExternalReference("Managing-Master-Password"));
            }, SWT.WRAP, PARENT_COLUMNS, SWT.DEFAULT);
        }

        // This checkbox starts checked and is forced to stay checked, so it holds no state of its
        // own and performOk never reads it.
        Button globalSettings = UIUtils.createCheckbox(secretDataGroup, UICoreMessages.pref_page_security_data_global,
                UICoreMessages.pref_page_security_data_global_hint,
                true,
                1
        );
        GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
        globalSettings.setLayoutData(gd);
        globalSettings.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
            // Unchecking is undone right away and explained in an error box.
            if (!globalSettings.getSelection()) {
                globalSettings.setSelection(true);
                UIUtils.showMessageBox(parent.getShell(), UICoreMessages.pref_page_security_data_global, UICoreMessages.secure_storage_global_required_message, SWT.ICON_ERROR);
            }
        }));

        // Starts from the stored preference, read again by the listener below on every click to
        // decide secureStorageToggled.
        secureStorageCheckbox = UIUtils.createCheckbox(secretDataGroup, UICoreMessages.pref_page_security_data_database_credentials,
                UICoreMessages.pref_page_security_data_database_credentials_hint,
                isSecureDatabaseCredentials(),
                1
        );
        secureStorageCheckbox.setLayoutData(gd);
        secureStorageCheckbox.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> secureStorageToggled = (isSecureDatabaseCredentials() != secureStorageCheckbox.getSelection())));

        if (!simplified) {
            // The full layout adds a button that opens the advanced secure storage page in its own
            // dialog.
            addSecureStorageButton(secretDataGroup);
            UIUtils.createInfoLink(secretDataGroup, UICoreMessages.pref_page_security_group_secret_type_hint, () -> {
                ShellUtils.launchProgram(HelpUtils.getHelpExternalReference("Managing-Master-Password"));
            }, SWT.WRAP, PARENT_COLUMNS, SWT.DEFAULT);
        }
    }

    private void createEncryptionMethod(@NotNull Composite parent) {
        Composite encryptionMethodGroup = UIUtils.createTitledComposite(parent, UICoreMessages.pref_page_security_group_encryption_method, 2, GridData.HORIZONTAL_ALIGN_BEGINNING, widthHint);
        encryptionMethodGroup.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));

        addPasswordProviderSelector(encryptionMethodGroup);
        if (!simplified) {
            addPasswordManagementComposite(encryptionMethodGroup);
        }
    }

    private void addPasswordProviderSelector(@NotNull Composite encryptionMethodGroup) {
        Composite passwordProviderComposite = UIUtils.createComposite(encryptionMethodGroup, 1);
        passwordProviderComposite.setLayoutData(GridDataFactory.fillDefaults()
                .grab(true, false)
                .span(PARENT_COLUMNS, 1)
                .create());

        // selectedProvider may stay null; the button handlers and isDbeaverPasswordProvider check
        // for null before using it.
        PasswordProvidersInfo pi = PasswordProviderUtils.loadPasswordProviderSettings();
        selectedProvider = pi.selectedProvider();
        for (final PasswordProviderDescription pp : pi.providers()) {
            // Legacy macOS and Linux providers get no radio button. If one of them is the loaded
            // selection, no button starts selected.
            if (PasswordProviderUtils.isLegacyMacOSProvider(pp.getId()) || PasswordProviderUtils.isLegacyLinuxProvider(pp.getId())) {
                continue;
            }
            Button toggle = UIUtils.createRadioButton(passwordProviderComposite, pp.getName(), pp, SelectionListener.widgetSelectedAdapter(e -> {
                // An SWT radio group fires selection events for the button being deselected too;
                // only the event of the newly selected button is handled.
                if (e.widget instanceof Button button && button.getSelection()) {
                    providerModified = pp != selectedProvider;
                    selectedProvider = pp;
                    // The change and recover buttons exist only in the full layout; refreshing
                    // them in simplified mode would touch null fields.
                    if (!simplified) {
                        refreshChangePasswordButton();
                        refreshRecoverPasswordButton();
                    }
                }
            }));
            toggle.setSelection(pp == selectedProvider);
            // Simplified mode shows the description as a tooltip wrapped at 80 columns. The full
            // layout shows it as a label indented 20 px and 30 px narrower than widthHint.
            if (simplified) {
                toggle.setToolTipText(StringUtils.wrap(pp.getDescription(), 80));
            } else {
                Label label = new Label(passwordProviderComposite, SWT.WRAP);
                label.setText(CommonUtils.notEmpty(pp.getDescription()));
                GridData lgd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
                lgd.widthHint = widthHint - 30;
                lgd.horizontalIndent = 20;
                label.setLayoutData(lgd);
            }
        }
    }

    private void addPasswordManagementComposite(@NotNull Composite encryptionMethodGroup) {
        // Three columns so the change, recover and remove buttons sit on one row.
        Composite passwordManagementComposite = UIUtils.createComposite(encryptionMethodGroup, 3);
        passwordManagementComposite.setLayoutData(GridDataFactory.fillDefaults()
                .grab(true, false)
                .span(PARENT_COLUMNS, 2)
                .create());
        addChangePasswordButton(passwordManagementComposite, encryptionMethodGroup.getShell());
        addRecoverPasswordButton(passwordManagementComposite, encryptionMethodGroup.getShell());
        addRemovePasswordButton(passwordManagementComposite, encryptionMethodGroup.getShell());
    }

    private void addChangePasswordButton(@NotNull Composite parent, Shell shell) {
        SelectionListener listener = new SelectionListener() {
            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                widgetSelected(e);
            }

            @Override
            public void widgetSelected(SelectionEvent e) {
                // Acts on the pending radio choice, which may not yet be the provider saved by
                // performOk.
                PasswordProviderDescription selectedPasswordProvider = selectedProvider;
                if (selectedPasswordProvider == null) {
                    return;
                }
                String moduleID = selectedPasswordProvider.getId();
                ISecurePreferences rootNode = SecurePreferencesFactory.getDefault();
                // Providers marked for automatic password generation are re-keyed directly by
                // changePassword with no dialog. Other providers go through the wizard, after
                // which the recover button is refreshed.
                if (selectedPasswordProvider.hasHint("AutomaticPasswordGeneration")) {
                    changePassword(rootNode, moduleID, selectedPasswordProvider.getName(), shell);
                } else {
                    ChangePasswordWizardDialog dialog = new ChangePasswordWizardDialog(shell, rootNode, moduleID);
                    dialog.open();
                    refreshRecoverPasswordButton();
                }

            }
        };

        buttonChangePassword = UIUtils.createDialogButton(parent, UICoreMessages.pref_page_security_change_password_button, listener);
        setButtonSize(buttonChangePassword);
        refreshChangePasswordButton();
    }


    private void refreshChangePasswordButton() {
        // Enabled only when the pending provider is the master-password provider; a null provider
        // disables the button.
        buttonChangePassword.setEnabled(isDbeaverPasswordProvider(selectedProvider));
    }

    private void addRecoverPasswordButton(@NotNull Composite parent, Shell shell) {
        buttonRecoverPassword = new Button(parent, SWT.PUSH);
        buttonRecoverPassword.setText(UICoreMessages.pref_page_security_recover_password_button);
        buttonRecoverPassword.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
        buttonRecoverPassword.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                widgetSelected(e);
            }

            @Override
            public void widgetSelected(SelectionEvent e) {
                PasswordProviderDescription selectedPasswordProvider = selectedProvider;
                if (selectedPasswordProvider == null) {
                    return;
                }
                String moduleID = selectedPasswordProvider.getId();
                ISecurePreferences rootNode = SecurePreferencesFactory.getDefault();
                String[] questions = InternalExchangeUtils.getPasswordRecoveryQuestions(rootNode, moduleID);
                // With no recovery questions stored for this module, the click does nothing.
                if (questions.length == 0) {
                    return;
                }
                PasswordRecoveryDialog dialog = new PasswordRecoveryDialog(questions, shell, moduleID);
                dialog.open();
            }
        });
        setButtonSize(buttonRecoverPassword);
        refreshRecoverPasswordButton();
    }

    private void refreshRecoverPasswordButton() {
        buttonRecoverPassword.setEnabled(PasswordProviderUtils.hasHints(selectedProvider));
    }

    private void addRemovePasswordButton(@NotNull Composite parent, Shell shell) {
        Button buttonRemovePassword = new Button(parent, SWT.PUSH);
        buttonRemovePassword.setText(UICoreMessages.pref_page_security_remove_password_button);
        buttonRemovePassword.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
        buttonRemovePassword.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
            // Deletion runs only after the user confirms.
            if (UIUtils.confirmAction(shell, UICoreMessages.pref_page_security_remove_password_title, UICoreMessages.pref_page_security_remove_password_text)) {
                // The restart is passed as a callback, so it runs only from deleteDefaultStorage,
                // and only when a workbench is running.
                PasswordProviderUtils.deleteDefaultStorage(() -> {
                    if (PlatformUI.isWorkbenchRunning()) {
                        PlatformUI.getWorkbench().restart();
                    }
                });
            }
        }));
        setButtonSize(buttonRemovePassword);
    }

    private void addSecureStorageButton(@NotNull Composite parent) {
        Button buttonAdvanced = UIUtils.createDialogButton(parent, UICoreMessages.pref_page_security_secure_storage_button, SelectionListener.widgetSelectedAdapter(event -> {
            PreferencePage page = new AdvancedPreferences();
            PreferencePageDialog dialog = new PreferencePageDialog(parent.getShell(), page);
            page.getPreferenceStore();
            dialog.open();
        }));
        setButtonSize(buttonAdvanced);
    }

    void performDefaults() {

    }

    /**
     * readProjectSecrets runs before setPreferredProvider, so project secrets are resolved and
     * flushed before the provider switch.
     */
    public void performOk() {
        if (providerModified) {
            readProjectSecrets();
            PasswordProviderUtils.setPreferredProvider(selectedProvider);
        }

        // Either pending change rewrites the flag from the checkbox and re-persists every eligible
        // project's secrets. This happens even when only the provider changed.
        if (providerModified || secureStorageToggled) {
            boolean enabled = secureStorageCheckbox.getSelection();
            saveEnabled(enabled);
            updateProjects();
        }

        if (providerModified) {
            // Providers are reset only after secrets have been written back, the last step of the
            // provider switch.
            PasswordProviderUtils.resetPasswordProviders();
            if (!simplified) {
                refreshChangePasswordButton();
            }
        }

        // Clearing both flags makes a second OK with no new clicks do nothing.
        providerModified = false;
        secureStorageToggled = false;

    }

    /**
     * Errors in single projects are logged and the loop goes on. Only a failure of the progress
     * task as a whole reaches the user in an error dialog.
     */
    private void readProjectSecrets() {
        try {
            UIUtils.runInProgressDialog(monitor -> {
                List<? extends DBPProject> projects = DBWorkbench.getPlatform().getWorkspace().getProjects();
                monitor.beginTask("Read projects secrets", projects.size());
                for (DBPProject project : projects) {
                    // Projects protected by their own project password are skipped, and they do
                    // not advance the monitor.
                    if (project instanceof DBPProjectAdvanced advanced && advanced.isProjectPasswordUsed()) {
                        continue;
                    }
                    try {
                        monitor.subTask("Read project secrets '" + project.getName() + "'");
                        // The project must be open before its data source registry is used.
                        project.ensureOpen();

                        resolveAllSecrets(project);
                    } catch (Exception e1) {
                        log.error("Error reading project secrets: " + project.getName(), e1);
                    }

                    monitor.worked(1);
                }
                monitor.done();
            });
        } catch (InvocationTargetException e) {
            DBWorkbench.getPlatformUI().showError(
                    UICoreMessages.project_configuration_flush_title,
                    UICoreMessages.project_secrets_read_error,
                    e
            );
        }
    }

    private void updateProjects() {
        try {
            UIUtils.runInProgressDialog(monitor -> {
                List<? extends DBPProject> projects = DBWorkbench.getPlatform().getWorkspace().getProjects();
                monitor.beginTask("Sync project configurations", projects.size());
                for (DBPProject project : projects) {
                    // The same project-password skip as readProjectSecrets, so both passes cover
                    // the same projects.
                    if (project instanceof DBPProjectAdvanced advanced && advanced.isProjectPasswordUsed()) {
                        continue;
                    }
                    monitor.subTask("Sync project '" + project.getName() + "'");
                    try {
                        project.ensureOpen();

                        saveAllSecrets(project);
                    } catch (Exception e1) {
                        log.error("Error synchronizing project '" + project.getName() + "'", e1);
                    }
                    monitor.worked(1);
                }
                monitor.done();
            });
        } catch (InvocationTargetException e) {
            DBWorkbench.getPlatformUI().showError(
                    UICoreMessages.project_configuration_flush_title,
                    UICoreMessages.project_metadata_save_error,
                    e
            );
        }
    }

    /**
     * Resolves every data source secret through the project's controller. If that controller can
     * browse secrets, it then clears all of them stored under the project id. The order matters,
     * because the values must already be resolved before the store is cleared. flushConfig then
     * writes the registry.
     */
    private static void resolveAllSecrets(@NotNull DBPProject project) throws DBException {
        DBPDataSourceRegistry registry = project.getDataSourceRegistry();
        DBSSecretController secretController = DBSSecretController.getProjectSecretController(project);
        registry.resolveSecrets(secretController);
        if (secretController instanceof DBSSecretBrowser browser) {
            browser.clearAllSecrets(project.getId());
        }
        registry.flushConfig();
    }

    /**
     * Hands the registry's current secrets to the project's controller, then writes the registry
     * configuration.
     */
    private static void saveAllSecrets(@NotNull DBPProject project) throws DBException {
        DBPDataSourceRegistry registry = project.getDataSourceRegistry();
        DBSSecretController secretController = DBSSecretController.getProjectSecretController(project);
        registry.persistSecrets(secretController);
        registry.flushConfig();
    }

    private boolean isSecureDatabaseCredentials() {
        // An absent preference counts as false.
        return DBeaverEnterprisePreferences.getPreferences().getBoolean("security.secure.password.storage", false);
    }

    private boolean isDbeaverPasswordProvider(@Nullable PasswordProviderDescription selectedPasswordProvider) {
        if (selectedPasswordProvider == null) {
            return false;
        }
        return selectedPasswordProvider.getId().equals(PasswordProviderUtils.DBEAVER_MASTER_PASSWORD_PROVIDER_ID);
    }

    /**
     * Writes the flag to two places under the same key: the enterprise preference node, where a
     * flush failure is only logged, and the workspace info properties read from and written back
     * to the metadata folder.
     */
    private void saveEnabled(boolean enabled) {
        IEclipsePreferences store = DBeaverEnterprisePreferences.getPreferences();

        store.putBoolean("security.secure.password.storage", enabled);
        try {
            store.flush();
        } catch (BackingStoreException e) {
            log.error(e);
        }

        Path metadataFolder = GeneralUtils.getMetadataFolder();
        Properties props = BaseWorkspaceImpl.readWorkspaceInfo(metadataFolder);
        props.put("security.secure.password.storage", CommonUtils.toString(enabled));
        BaseWorkspaceImpl.writeWorkspaceInfo(metadataFolder, props);
    }

    /**
     * Decrypts all entries with the current password. If that fails, the warning asks whether to
     * stop, and YES aborts with false while NO goes on. A failed password switch shows an error
     * and returns false. Otherwise the entries are re-encrypted with the new password and the user
     * is told.
     */
    private boolean changePassword(ISecurePreferences node, final String moduleID, String name, Shell shell) {
        ReEncrypter reEncrypter = new ReEncrypter(node, moduleID);

        if (!reEncrypter.decrypt()) {
            MessageBox messageBox = new MessageBox(shell, SWT.ICON_WARNING | SWT.YES | SWT.NO);
            messageBox.setText(SecUIMessages.changePasswordWizardTitle);
            messageBox.setMessage(SecUIMessages.wizardDecodeWarning);

            if (messageBox.open() == SWT.YES) {
                return false;
            }
        }

        if (!reEncrypter.switchToNewPassword()) {
            MessageBox messageBox = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
            messageBox.setText(SecUIMessages.changePasswordWizardTitle);
            messageBox.setMessage(SecUIMessages.wizardSwitchError);
            messageBox.open();
            return false;
        }

        reEncrypter.encrypt();

        String msg = NLS.bind(SecUIMessages.passwordChangeDone, name);
        MessageDialog.openInformation(StorageUtils.getShell(), SecUIMessages.generalDialogTitle, msg);

        return true;
    }

    private void setButtonSize(Button button) {
        // Buttons keep their natural size, pinned top-left without grabbing extra space.
        GridDataFactory.defaultsFor(button)
                .align(SWT.BEGINNING, SWT.BEGINNING)
                .grab(false, false)
                .applyTo(button);
    }

    private interface ThrowingConsumer<T, E extends Exception> {
        void accept(T t) throws E;
    }

}
