/*
 * Asks the user for a password in a dialog and, if the user chooses to, falls back to recovering
 * the secure-storage password through recovery questions. The static askPassword methods build the
 * dialog, make it system-modal and on top when no visible workbench window exists, preset the
 * password and open it. OK returns the typed text; a click on the recovery link sets
 * recoverPassword and cancels, so askPassword then calls recoverPassword. For an advanced project
 * without password management, the dialog also offers a link that resets the project password
 * after confirmation.
 */
package com.renritor.ui.security;

import com.renritor.model.DBPProjectAdvanced;
import com.renritor.ui.internal.UICoreMessages;

import org.eclipse.equinox.internal.security.storage.friends.InternalExchangeUtils;
import org.eclipse.equinox.internal.security.ui.storage.PasswordRecoveryDialog;
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.equinox.security.storage.provider.IPreferencesContainer;
import org.eclipse.equinox.security.storage.provider.IProviderHints;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBIcon;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.runtime.ui.UIServiceSecurity;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.dialogs.BaseDialog;
import org.jkiss.utils.BeanUtils;
import org.jkiss.utils.CommonUtils;

public class EnterPasswordDialog extends BaseDialog {

    private static final Log log = Log.getLog(EnterPasswordDialog.class);
    private final String message;
    private Text passwordText;
    /**
     * Preset through setPassword before open to fill the field, then overwritten with the typed
     * text when OK is pressed.
     */
    private String password;
    private Button showPasswordCheckbox;
    private final Runnable recoveryHandler;
    /**
     * Read by askPassword after open returns, to choose between recovery and returning null.
     */
    private boolean recoverPassword;
    private final boolean isSupportRecovery;
    /**
     * Set only by the project-aware askPassword; while it is null, no reset link is shown.
     */
    private DBPProject project;

    public EnterPasswordDialog(Shell parentShell, String title, String message, Runnable recoveryHandler, boolean isSupportRecovery) {
        super(parentShell, title, null);
        // With no parent shell, the style is replaced by a bare title bar and close button.
        if (parentShell == null) {
            setShellStyle(SWT.TITLE | SWT.CLOSE);
        }
        this.message = message;
        this.recoveryHandler = recoveryHandler;
        this.isSupportRecovery = isSupportRecovery;
    }

    @Override
    protected Composite createDialogArea(Composite parent) {

        Composite dialogArea = super.createDialogArea(parent);

        Composite cmpsBase = UIUtils.createComposite(dialogArea, 2);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.widthHint = 400;
        cmpsBase.setLayoutData(gd);

        if (message != null && !message.isEmpty()) {
            final Label label = UIUtils.createLabel(cmpsBase, message);
            label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
        }
        gd = new GridData(GridData.FILL_HORIZONTAL);
        // The field is twenty font heights wide, for example 300 pixels for a 15-pixel font.
        gd.widthHint = UIUtils.getFontHeight(cmpsBase.getFont()) * 20;
        passwordText = UIUtils.createLabelText(cmpsBase, UICoreMessages.password_dialog_label, "", SWT.BORDER | SWT.PASSWORD, gd);
        // OK is enabled only while the field holds text; createButtonsForButtonBar starts it
        // disabled.
        passwordText.addModifyListener(e -> enableButton(IDialogConstants.OK_ID, !passwordText.getText().isEmpty()));
        if (password != null) {
            passwordText.setText(password);
        }

        showPasswordCheckbox = UIUtils.createCheckbox(cmpsBase, UICoreMessages.password_dialog_show_checkbox_label, UICoreMessages.password_dialog_show_checkbox_label, false, 2);
        showPasswordCheckbox.addSelectionListener(SelectionListener.widgetSelectedAdapter(e ->{
            // SWT fixes password masking when a text control is created, so the control is
            // recreated with the new style and the field is reassigned to the new widget.
            int style = showPasswordCheckbox.getSelection() ? SWT.BORDER : SWT.BORDER | SWT.PASSWORD;
            passwordText = UIUtils.recreateTextControl(passwordText, style);
        }));
        // The reset link appears only for advanced projects whose usePasswordManagement property
        // does not read as true.
        if (project instanceof DBPProjectAdvanced advancedProject){
            if (!CommonUtils.toBoolean(project.getProjectProperty("usePasswordManagement"))) {
                UIUtils.createInfoLabel(dialogArea, UICoreMessages.password_dialog_password_management_link, () -> {
                    boolean applyPasswordReset = UIUtils.confirmAction(getShell(), UICoreMessages.pref_page_project_security_project_password_remove_confirm_title,
                        NLS.bind(UICoreMessages.pref_page_project_security_project_password_remove_confirm_message, project.getName()), DBIcon.STATUS_WARNING,
                        new String[]{UICoreMessages.password_reset_confirm_button, IDialogConstants.CANCEL_LABEL});
                    // Encrypted projects need a second confirmation before the reset goes ahead.
                    if (applyPasswordReset && (advancedProject.isEncryptedProject())) {
                        applyPasswordReset = UIUtils.confirmAction(getShell(), UICoreMessages.pref_page_project_security_project_password_remove_confirm_title,
                            NLS.bind(UICoreMessages.pref_page_project_security_project_password_remove_encrypted_confirm_message, project.getName()), DBIcon.STATUS_WARNING,
                            new String[]{UICoreMessages.secret_configuration_delete_confirm_title, IDialogConstants.CANCEL_LABEL});
                    }
                    if (applyPasswordReset) {
                        UIServiceSecurity serviceSecurity = DBWorkbench.getService(UIServiceSecurity.class);
                        if (serviceSecurity != null) {
                            // The dialog is closed first and the reset runs asynchronously
                            // afterwards, so it happens once this dialog is gone; a DBException is
                            // only logged. Without the security service, the confirmation has no
                            // effect and the dialog stays open.
                            close();
                            UIUtils.asyncExec(() -> {
                                try {
                                    log.info("Action delete project pasword for [" + project.getName() + "] is confirmed.");
                                    serviceSecurity.resetProjectPassword(advancedProject);
                                    advancedProject.getDataSourceRegistry().refreshConfig();
                                } catch (DBException e) {
                                    log.error(e);
                                }

                            });
                        }
                    }
                    else {
                        log.info("Action delete project pasword for [" + project.getName() + "] is canceled.");
                    }
                });
            }
        }
        // The recovery link shows only when a handler exists and recovery is supported.
        if (recoveryHandler != null && isSupportRecovery){
            UIUtils.createInfoLabel(dialogArea, UICoreMessages.password_dialog_password_recovery_link, () -> {
                // The flag is set before cancelling so that askPassword can tell recovery apart
                // from a plain cancel.
                recoverPassword = true;
                cancelPressed();
            });
        }

        UIUtils.centerShell(getParentShell(), getShell());
        return dialogArea;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        super.createButtonsForButtonBar(parent);
        enableButton(IDialogConstants.OK_ID, false);
    }

    @Override
    protected void okPressed() {
        // The text is read before super.okPressed closes the dialog and disposes the widget, so
        // getPassword still works afterward.
        password = passwordText.getText();
        super.okPressed();
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Opens the dialog without a project, so no reset link appears. Returns the typed password on
     * OK, the recovered password (possibly null) when the recovery link was used, and null on any
     * other close.
     */
    public static String askPassword(Shell shell, String title, String hint, String password, boolean isSupportRecovery) {
        final EnterPasswordDialog dialog = new EnterPasswordDialog(shell, title, hint, EnterPasswordDialog::recoverPassword, isSupportRecovery);
        int dialogStyle = 0;
        final IWorkbench workbench = PlatformUI.isWorkbenchRunning() ? PlatformUI.getWorkbench() : null;
        // With no running workbench, no active window, or a hidden main shell, the dialog is made
        // system-modal and kept on top so that it stays above other windows.
        if (workbench == null || workbench.getActiveWorkbenchWindow() == null || !workbench.getActiveWorkbenchWindow().getShell().isVisible()) {
            dialogStyle |= SWT.SYSTEM_MODAL | SWT.ON_TOP;
        }
        // The extra bits are added to the current style instead of replacing it.
        dialog.setShellStyle(dialog.getShellStyle() | dialogStyle);
        dialog.setPassword(password);
        if (dialog.open() == IDialogConstants.OK_ID){
            return dialog.password;
        } else {
            if (dialog.recoverPassword){
                return recoverPassword();
            }
            return null;
        }
    }

        /**
         * Works like the other askPassword, but passes the project, which enables the
         * password-reset link for advanced projects.
         */
        public static String askPassword(Shell shell, DBPProject project, String title, String hint, String password, boolean isSupportRecovery) {
            final EnterPasswordDialog dialog = new EnterPasswordDialog(shell, title, hint, EnterPasswordDialog::recoverPassword, isSupportRecovery);
            dialog.setProject(project);
            int dialogStyle = 0;
            final IWorkbench workbench = PlatformUI.isWorkbenchRunning() ? PlatformUI.getWorkbench() : null;
            if (workbench == null || workbench.getActiveWorkbenchWindow() == null || !workbench.getActiveWorkbenchWindow().getShell().isVisible()) {
                dialogStyle |= SWT.SYSTEM_MODAL | SWT.ON_TOP;
            }
            dialog.setShellStyle(dialog.getShellStyle() | dialogStyle);
            dialog.setPassword(password);
            if (dialog.open() == IDialogConstants.OK_ID){
                return dialog.password;
            } else {
                if (dialog.recoverPassword){
                    return recoverPassword();
                }
                return null;
            }
    }

    private void setProject(DBPProject project) {
        this.project = project;
    }

    /**
     * Finds the secure-storage module that the default preferences require, asks its recovery
     * questions and returns the recovered password. Returns null when no questions are stored or
     * the user cancels.
     */
    public static String recoverPassword() {
        ISecurePreferences rootNode = SecurePreferencesFactory.getDefault();
        String curModuleId = null;
        try {
            // The container is obtained through a reflective getContainer call; any failure is
            // logged and leaves the module id null, so the fallback provider id from
            // PasswordProviderUtils is used.
            IPreferencesContainer container = (IPreferencesContainer) BeanUtils.invokeObjectMethod(rootNode, "getContainer");
            curModuleId = CommonUtils.toString(container.getOption(IProviderHints.REQUIRED_MODULE_ID), null);
        } catch (Throwable e) {
            log.error(e);
        }
        if (curModuleId == null){
            curModuleId = PasswordProviderUtils.DBEAVER_MASTER_PASSWORD_PROVIDER_ID;
        }
        Shell shell = UIUtils.getActiveWorkbenchShell();
        String[] questions = InternalExchangeUtils.getPasswordRecoveryQuestions(rootNode, curModuleId);
        // With no recovery questions stored for the module, an error box is shown and null is
        // returned without opening the recovery dialog.
        if (questions.length == 0) {
            UIUtils.showMessageBox(shell, UICoreMessages.password_dialog_password_recovery_dialog_title,
                UICoreMessages.password_dialog_password_recovery_dialog_msg, SWT.ICON_ERROR);
            return null;
        }
        ProjectPasswordRecoveryDialog dialog = new ProjectPasswordRecoveryDialog(questions, shell, curModuleId);
        if (dialog.open() == IDialogConstants.OK_ID) {
            return dialog.getPassword();
        }
        return null;
    }

    /**
     * Subclasses the Equinox recovery dialog to reach its answers and module id, so that the
     * password can be recovered from them after the dialog returns OK.
     */
    private static class ProjectPasswordRecoveryDialog extends PasswordRecoveryDialog {

        ProjectPasswordRecoveryDialog(String[] questions, Shell shell, String curModuleId) {
            super(questions, shell, curModuleId);
        }

        public String getPassword() {
            // The password is computed again from the answers on each call, against the default
            // secure preferences.
            return InternalExchangeUtils.recoverPassword(answersText, SecurePreferencesFactory.getDefault(), moduleID);
        }
    }
}
