/*
 * Sets, changes or removes a project's password and toggles encryption of its configuration, as
 * both a preference and a property page. Button handlers only record intent in fields
 * (projectPassword, passwordChanged, stateClearProjectPassword). performDefaults loads the current
 * project properties into the widgets. performOk compares the recorded intent with those values,
 * asks for confirmation, applies the password, re-resolves data source secrets, and finally stores
 * project properties and flushes the registry. setElement must run before the content is built,
 * because every step looks the project up through getProjectMetadata.
 */
package com.renritor.ui.internal.preferences;

import com.renritor.ee.runtime.core.DBeaverEnterprisePreferences;
import com.renritor.model.DBPProjectAdvanced;
import com.renritor.ui.internal.UICoreMessages;
import com.renritor.ui.security.EnterPasswordDialog;
import com.renritor.ui.security.NewPasswordDialog;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBIcon;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.app.DBPDataSourceRegistry;
import org.jkiss.dbeaver.model.app.DBPPlatformDesktop;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.navigator.DBNNode;
import org.jkiss.dbeaver.model.rcp.RCPProject;
import org.jkiss.dbeaver.model.secret.DBSSecretController;
import org.jkiss.dbeaver.runtime.DBInterruptedException;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.runtime.ui.UIServiceSecurity;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.preferences.AbstractPrefPage;
import org.jkiss.utils.CommonUtils;

/**
 * Project security preference page: project password and configuration encryption.
 */
public class PrefPageProjectSecurity extends AbstractPrefPage implements IWorkbenchPreferencePage, IWorkbenchPropertyPage {
    private static final Log log = Log.getLog(PrefPageProjectSecurity.class);
    /**
     * Placeholder for an existing password the page does not know; performOk checks for it and
     * never passes it to the project.
     */
    private static final String DUMMY_PASSWORD = "dummypassword";
    /**
     * Initial lastSavedPassword: a one-character NUL string that differs from null and from
     * ordinary entered passwords, so the first recorded change is not mistaken for one already
     * applied.
     */
    private static final String BAD_PASSWORD = String.valueOf('\0');


    private IProject project;
    private DBPProject dbProject;
    private Button encryptConfiguration;

    /**
     * Null after Clear, DUMMY_PASSWORD when a password exists but was not re-entered, otherwise
     * the new password from the dialog.
     */
    private String projectPassword = DUMMY_PASSWORD;
    private String lastSavedPassword = BAD_PASSWORD;    // Last applied password, used to skip re-applying an unchanged one
    /**
     * Value of the secureProject property as last loaded or stored; performOk compares the
     * checkbox against it.
     */
    private boolean lastEncryptProject;
    /**
     * Set by the Set and Clear buttons, and reset once the change is stored. Without it performOk
     * skips the whole password branch.
     */
    private boolean passwordChanged = false;

    private Button clearProjectPasswordButton;
    private Button setProjectPasswordButton;

    /**
     * Shown after a new password is entered and hidden again at the end of performOk.
     */
    private Control passwordChangedNotice;

    /**
     * Set by Clear; on OK, if password entry was canceled, it makes the page reset the password
     * through the security service instead of storing properties.
     */
    private boolean stateClearProjectPassword;


    public PrefPageProjectSecurity() {
        super();
        setDescription("Project security settings");
    }

    private DBPProject getProjectMetadata() {
        // Maps the Eclipse project given to setElement to its workspace project, and throws
        // instead of returning null so no later step works on a missing project.
        DBPProject projectMeta = DBPPlatformDesktop.getInstance().getWorkspace().getProject(project);
        if (projectMeta == null) {
            throw new IllegalStateException("Project '" + project.getName() + "' metadata not found");
        }
        return projectMeta;
    }

    @Override
    public void init(IWorkbench workbench) {

    }

    @Override
    protected Control createPreferenceContent(Composite parent) {
        Composite composite = UIUtils.createComposite(parent, 1);
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));

        // Project password
        Composite projectPasswordGroup = UIUtils.createTitledComposite(composite, UICoreMessages.pref_page_project_security_project_password_label, 1);
        UIUtils.createInfoLabel(projectPasswordGroup,
            UICoreMessages.pref_page_project_security_project_password_details);

        Composite buttonsPanel = UIUtils.createComposite(projectPasswordGroup, 3);
        setProjectPasswordButton = UIUtils.createDialogButton(buttonsPanel,
            UICoreMessages.pref_page_project_security_project_password_set_label, SelectionListener.widgetSelectedAdapter(e -> {
                // Set asks for the current password first; only after it validates does the page
                // prompt for a new one and mark itself changed.
                if (validateCurrentPassword()) {
                    setProjectPassword();
                    passwordChanged = true;
                    // Marks the page valid again so the change can be applied.
                    setValid(true);
                }
            })
        );
        clearProjectPasswordButton = UIUtils.createDialogButton(buttonsPanel,
            UICoreMessages.pref_page_project_security_project_password_clear_label, SelectionListener.widgetSelectedAdapter(e -> {
                // Clear only records intent: projectPassword becomes null, which performOk treats
                // as removing the password, and the changed notice is not shown.
                if (UIUtils.confirmAction(
                        getShell(),
                        UICoreMessages.pref_page_project_security_project_password_confirm_clear_title,
                        UICoreMessages.pref_page_project_security_project_password_confirm_clear_label)) {
                    passwordChanged = true;
                    stateClearProjectPassword = true;
                    projectPassword = null;
                } else {
                    // Declining the confirmation changes nothing, so the page can still be applied.
                    setValid(true);
                }
            }
        ));
        passwordChangedNotice = UIUtils.createWarningLabel(buttonsPanel,
            UICoreMessages.pref_page_project_security_project_password_changed_label, SWT.NONE, 1);
        // Stays hidden until setProjectPassword receives a non-empty password.
        passwordChangedNotice.setVisible(false);

        // Project configuration
        Composite encryptConfig = UIUtils.createTitledComposite(composite, UICoreMessages.pref_page_project_security_project_password_configuration_encrypt_label, 1);
        UIUtils.createInfoLabel(encryptConfig,
            UICoreMessages.pref_page_project_security_project_password_configuration_encrypt_details);
        // Starts unchecked; performDefaults sets it from the stored secureProject property.
        encryptConfiguration = UIUtils.createCheckbox(encryptConfig, UICoreMessages.pref_page_project_security_project_password_configuration_encrypt_label,
            UICoreMessages.pref_page_project_security_project_password_configuration_encrypt_tooltip, false, 1);


        // Initialize
        performDefaults();

        return composite;
    }

    @Deprecated
    private void recoverCurrentPassword() {
        EnterPasswordDialog.recoverPassword();
    }

    private boolean validateCurrentPassword() {
        dbProject = getProjectMetadata();
        UIServiceSecurity serviceSecurity = DBWorkbench.getService(UIServiceSecurity.class);
        // Without the security service no password can be checked, so an error is shown and false
        // keeps the Set button from doing anything.
        if (serviceSecurity != null) {
            return serviceSecurity.validatePassword(
                dbProject,
                UICoreMessages.pref_page_project_security_project_password_validation_title,
                NLS.bind(UICoreMessages.pref_page_project_security_project_password_validation_message, dbProject.getDisplayName()),
                false);
        } else {
            UIUtils.showMessageBox(getShell(),
                UICoreMessages.pref_page_project_security_project_password_validation_service_error_title,
                UICoreMessages.pref_page_project_security_project_password_validation_service_error_message,
                SWT.ICON_ERROR);
            return false;
        }
    }

    private void setProjectPassword() {
        // The dialog result may be null or empty; the notice appears only for a non-empty
        // password.
        projectPassword = NewPasswordDialog.getNewPassword(getShell(), "Set project password", null, null);
        if (!passwordChangedNotice.isVisible() && CommonUtils.isNotEmpty(projectPassword)) {
            passwordChangedNotice.setVisible(true);
        }
    }


    @Override
    protected void performDefaults() {
        // Looked up again on every reset, and opened before any property or registry access.
        dbProject = getProjectMetadata();
        dbProject.ensureOpen();
        // usePasswordManagement stays true while the registry is fetched and is reset to false
        // only once the registry is available; when it is missing the property is left true.
        dbProject.setProjectProperty("usePasswordManagement", true);
        DBPDataSourceRegistry dataSourceRegistry = dbProject.getDataSourceRegistry();
        // Without a loaded registry nothing can be applied: the page is invalidated, both password
        // buttons are disabled, and the method returns before super.performDefaults.
        if (dataSourceRegistry == null) {
            setErrorMessage(UICoreMessages.pref_page_project_security_project_password_datasource_not_loaded_error);
            setValid(false);
            setProjectPasswordButton.setEnabled(false);
            clearProjectPasswordButton.setEnabled(false);
            return;
        } else {
            dbProject.setProjectProperty("usePasswordManagement", false);

            lastEncryptProject = CommonUtils.toBoolean(dbProject.getProjectProperty("secureProject"));
            encryptConfiguration.setSelection(lastEncryptProject);
            boolean usePassword = CommonUtils.toBoolean(dbProject.getProjectProperty("useProjectPassword"));
            // Exactly one of Set and Clear is enabled: Clear when the project already uses a
            // password, Set when it does not.
            clearProjectPasswordButton.setEnabled(usePassword);
            setProjectPasswordButton.setEnabled(!usePassword);
            if (usePassword) {
                // The placeholder marks the existing password as kept, so a later OK does not pass
                // it to the project.
                projectPassword = DUMMY_PASSWORD;
            }
        }
        super.performDefaults();
    }

    @Override
    public boolean performOk() {
        DBPProject projectMetadata = getProjectMetadata();
        boolean configChanged = false;
        boolean requireRefreshConfig = false;
        boolean passwordEnterCanceled = false;

        boolean oldUsePassword = CommonUtils.toBoolean(projectMetadata.getProjectProperty("useProjectPassword"));
        // Three states: when the password was changed the new state is undecided (null) until the
        // branch below sets it; otherwise it keeps the stored value.
        Boolean newUsePassword = passwordChanged ? null : oldUsePassword;

        // Comparing with lastSavedPassword skips a password already applied by an earlier Apply;
        // on the first OK after Clear, null differs from the NUL placeholder, so the branch runs.
        if (passwordChanged && !CommonUtils.equalObjects(projectPassword, lastSavedPassword)) {
            // If password was entered and if it was changed
            if (CommonUtils.isEmpty(projectPassword)) {
                // Removing a password that was in use needs a warning confirmation and permits a
                // later config refresh; declining returns false, so OK is refused and the page
                // stays open.
                if (oldUsePassword) {
                    if (!UIUtils.confirmAction(
                        getShell(),
                        UICoreMessages.pref_page_project_security_project_password_remove_confirm_title,
                        NLS.bind(UICoreMessages.pref_page_project_security_project_password_clear_confirm_message, projectMetadata.getName()),
                        DBIcon.STATUS_WARNING)) {
                        return false;
                    }
                    requireRefreshConfig = true;
                }
                newUsePassword = false;
            } else if (!projectPassword.equals(DUMMY_PASSWORD)) {
                if (oldUsePassword) {
                    if (!UIUtils.confirmAction(
                        getShell(),
                        UICoreMessages.pref_page_project_security_project_password_change_confirm_title,
                        NLS.bind(UICoreMessages.pref_page_project_security_project_password_change_confirm_message, projectMetadata.getName()))) {
                        return false;
                    }
                } else if (!UIUtils.confirmAction(
                    getShell(),
                    UICoreMessages.pref_page_project_security_project_password_set_confirm_title,
                    NLS.bind(UICoreMessages.pref_page_project_security_project_password_set_confirm_message, projectMetadata.getName()),
                    DBIcon.STATUS_WARNING)) {
                    return false;
                }
            }

            // Trace: after Clear, projectPassword is null, so null is passed to setProjectPassword
            // and newUsePassword goes from false back to null; after Set it becomes true.
            if (!DUMMY_PASSWORD.equals(projectPassword)) {
                if (projectMetadata instanceof DBPProjectAdvanced) {
                    ((DBPProjectAdvanced) projectMetadata).setProjectPassword(projectPassword);
                }
                if (projectPassword == null) {
                    newUsePassword = null;
                } else {
                    newUsePassword = true;
                }
            }
            // Recorded before later steps can fail, so repeating OK with the same value skips this
            // branch.
            lastSavedPassword = projectPassword;
            configChanged = true;
        }

        boolean encryptProject = encryptConfiguration.getSelection();
        // Toggling encryption alone also counts as a configuration change.
        if (lastEncryptProject != encryptProject) {
            configChanged = true;
        }

        DBPDataSourceRegistry dataSourceRegistry = projectMetadata.getDataSourceRegistry();
        // Refresh/save config
        if (configChanged) {
            // Every data source re-resolves its secrets with the project's controller; on failure
            // the error has already been shown and OK is refused.
            if (!resolveDataSourceSecrets(dataSourceRegistry)) {
                return false;
            }
        }


        // A password now in use with secret storage loads secrets through the project controller;
        // an undecided state, as after Clear, persists them instead when secure preferences are
        // on. Errors in either path are shown but do not stop OK.
        if (newUsePassword != null && newUsePassword && projectMetadata.isUseSecretStorage()) {
            // Password is used now, resolve secrets through the project secret controller
            try {
                DBSSecretController secretController = DBSSecretController.getProjectSecretController(getProjectMetadata());
                dataSourceRegistry.resolveSecrets(secretController);
            } catch (Exception e) {
                DBWorkbench.getPlatformUI().showError(
                    UICoreMessages.pref_page_project_security_project_password_resolve_error_title,
                    UICoreMessages.pref_page_project_security_project_password_resolve_error_message,
                    e);
            }
        } else if (newUsePassword == null && DBeaverEnterprisePreferences.useSecurePreferences()) {
            try {
                DBSSecretController secretController = DBSSecretController.getProjectSecretController(getProjectMetadata());
                dataSourceRegistry.persistSecrets(secretController);
            } catch (Exception e) {
                DBWorkbench.getPlatformUI().showError(
                    UICoreMessages.pref_page_project_security_project_password_resolve_error_title,
                    UICoreMessages.pref_page_project_security_project_password_resolve_error_message,
                    e);
            }
        }

        if (configChanged) {
            Throwable lastLoadError = dataSourceRegistry.getLastError();
            // An interrupted load is taken as the password prompt being canceled; any other
            // registry error is shown and refuses OK.
            if (lastLoadError instanceof DBInterruptedException) {
                passwordEnterCanceled = true;
            } else if (lastLoadError != null) {
                DBWorkbench.getPlatformUI().showError(
                    UICoreMessages.pref_page_project_security_project_password_resolve_error_title,
                    UICoreMessages.pref_page_project_security_project_password_resolve_error_details,
                    lastLoadError);
                return false;
            }

            // A Clear whose password prompt was canceled resets the password through the security
            // service and stores no properties.
            if (stateClearProjectPassword && passwordEnterCanceled) {
                UIServiceSecurity serviceSecurity = DBWorkbench.getService(UIServiceSecurity.class);
                if (serviceSecurity != null) {
                    try {
                        serviceSecurity.resetProjectPassword(projectMetadata);
                    } catch (DBException e) {
                        DBWorkbench.getPlatformUI().showError(
                            UICoreMessages.pref_page_project_security_project_password_resolve_error_title,
                            e.getMessage(),
                            e);
                    }
                }

            } else {
                // Otherwise the new password state (possibly null) and any changed encryption flag
                // are stored, the pending-change flag is cleared, and the registry writes its
                // configuration.
                projectMetadata.setProjectProperty("useProjectPassword", newUsePassword);
                passwordChanged = false;
                if (lastEncryptProject != encryptProject) {
                    projectMetadata.setProjectProperty("secureProject", encryptProject);
                    lastEncryptProject = encryptProject;
                }

                dataSourceRegistry.flushConfig();
            }

            // After a confirmed removal whose prompt was canceled, an unencrypted project reloads
            // its registry configuration.
            if (requireRefreshConfig && passwordEnterCanceled && !projectMetadata.isEncryptedProject()) {
                projectMetadata.getDataSourceRegistry().refreshConfig();
            }

        }
        passwordChangedNotice.setVisible(false);
        return super.performOk();
    }

    /**
     * Returns false after showing the error when any container fails, so the caller can refuse OK;
     * containers before the failing one have already resolved their secrets.
     */
    private boolean resolveDataSourceSecrets(DBPDataSourceRegistry dataSourceRegistry) {
        try {
            DBSSecretController secretController = DBSSecretController.getProjectSecretController(getProjectMetadata());
            List<? extends DBPDataSourceContainer> dataSources = dataSourceRegistry.getDataSources();
            for (DBPDataSourceContainer container : dataSources) {
                container.resolveSecrets(secretController);
            }
            return true;
        } catch (DBException e) {
            log.debug("Error resolving project secrets: " + e.getMessage(), e);
            DBWorkbench.getPlatformUI().showError(
                UICoreMessages.pref_page_project_security_project_password_resolve_error_title,
                UICoreMessages.pref_page_project_security_project_password_resolve_error_message,
                e);
            return false;
        }
    }

    @Override
    public IAdaptable getElement() {
        return project;
    }

    @Override
    public void setElement(IAdaptable element) {
        // Accepts the project itself, a navigator node owned by a desktop project, or anything
        // adaptable to IProject.
        if (element instanceof IProject) {
            project = (IProject) element;
        } else if (element instanceof DBNNode node && node.getOwnerProject() instanceof RCPProject rcpProject) {
            project = rcpProject.getEclipseProject();
        } else {
            project = DBUtils.getAdapter(IProject.class, element);
        }
    }
}
