/*
 * Provides the desktop UI side of the security service. Password prompts run as dialogs on the UI
 * thread, and their answers are handed back to the calling thread. validatePassword passes
 * advanced projects to validateProjectPassword, which does one of three things: it lets an
 * unprotected project through, it leads the user to the project's security property page, or it
 * asks for the password and checks the key derived from it against the project.
 */
package com.renritor.ui.security;

import com.renritor.ee.runtime.security.ConsoleServiceSecurityImpl;
import com.renritor.model.DBPProjectAdvanced;
import com.renritor.ui.internal.UICoreMessages;

import javax.crypto.SecretKey;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.model.DBIcon;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.impl.app.DefaultValueEncryptor;
import org.jkiss.dbeaver.model.rcp.RCPProject;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.utils.CommonUtils;

/**
 * UI security service implementation.
 */
public class UIServiceSecurityImpl extends ConsoleServiceSecurityImpl {


    @Override
    public String askForPassword(String title, String message, String defPassword, boolean emptyPasswordAllowed) {
        // The one-element array lets the lambda hand its answer out; syncExec runs the dialog on
        // the UI thread and waits for it, so result[0] is filled before it is returned.
        String[] result = new String[1];
        UIUtils.syncExec(() -> {
            // The provider is opened only for the dialog and is closed by try-with-resources as
            // soon as askPassword returns or throws.
            try (MainWindowProvider mainWindowProvider = new MainWindowProvider()) {
                result[0] = EnterPasswordDialog.askPassword(
                    mainWindowProvider.getActiveShell(),
                    title,
                    message,
                    defPassword,
                    true);
            }
        });
        return result[0];
    }

    @Override
    public String askForPassword(DBPProject project, String title, String message, String defPassword, boolean emptyPasswordAllowed) {
        // Same hand-off through a one-element array as the overload above, with the project also
        // passed on to the dialog.
        String[] result = new String[1];
        UIUtils.syncExec(() -> {
            try (MainWindowProvider mainWindowProvider = new MainWindowProvider()) {
                result[0] = EnterPasswordDialog.askPassword(
                    mainWindowProvider.getActiveShell(),
                    project,
                    title,
                    message,
                    defPassword,
                    true);
            }
        });
        return result[0];
    }

    @Override
    public String askForNewPassword(String title, String defPassword) {
        String[] result = new String[1];
        // Unlike the askForPassword overloads, this parents the dialog on the active workbench
        // shell with no MainWindowProvider; the answer still leaves the lambda through the array.
        UIUtils.syncExec(() ->
            result[0] = NewPasswordDialog.getNewPassword(
                UIUtils.getActiveWorkbenchShell(),
                title,
                null,
                defPassword));
        return result[0];
    }

    @Override
    public String askForPasswordChange(String title, String currentPassword) {
        return null;
    }

    @Override
    public boolean validatePassword(DBPProject project, String title, String message, boolean forceEncryption) {
        // Only DBPProjectAdvanced exposes the project property and secret-key check used below, so
        // any other project is reported as not validated; forceEncryption is passed on as
        // promptUser.
        if (project instanceof DBPProjectAdvanced) {
            return validateProjectPassword((DBPProjectAdvanced) project, title, message, forceEncryption);
        }
        return false;
    }

    private boolean validateProjectPassword(
        @NotNull DBPProjectAdvanced project,
        @NotNull String title,
        @NotNull String message,
        boolean promptUser)
    {
        // The project property is read as a boolean; when it is false there is no project password
        // to check, and the branch below decides the outcome.
        boolean isSecured = CommonUtils.toBoolean(project.getProjectProperty("useProjectPassword"));

        if (!isSecured) {
            // When the project is unprotected and prompting is on, the user must first agree to
            // protect it; declining returns false without opening any page.
            if (promptUser) {
                if (!UIUtils.confirmAction(
                    UIUtils.getActiveWorkbenchShell(),
                    title,
                    UICoreMessages.project_protection_confirm_message,
                    DBIcon.STATUS_WARNING)
                ) {
                    return false;
                }

                // Only an RCPProject has an Eclipse project to open the security property page on;
                // any other project returns false after the confirmation.
                if (project instanceof RCPProject) {
                    // Configure project password
                    IProject eclipseProject = ((RCPProject) project).getEclipseProject();
                    PreferenceDialog dialog = PreferencesUtil.createPropertyDialogOn(
                        UIUtils.getActiveWorkbenchShell(),
                        eclipseProject,
                        UIServiceSecurityConstants.PROJECT_SECURITY_PREF_PAGE_ID,
                        null,
                        null);
                    // After OK the property may have changed, so the method calls itself to read
                    // it again. If protection is now on, it goes on to the password prompt; if
                    // not, the confirmation is shown again. Cancel returns false.
                    if (dialog.open() == Window.OK) {
                        return validateProjectPassword(project, title, message, promptUser);
                    }
                }
                return false;
            } else {
                // No secret key needed
                return true;
            }
        }

        // For a protected project, the entered password is turned into a secret key and accepted
        // only if the project accepts that key. A null answer returns false without a message, and
        // a wrong password shows an error box and also returns false.
        String password = askForPassword(title, message, null, false);
        if (password != null) {
            SecretKey key = DefaultValueEncryptor.makeSecretKeyFromPassword(password);
            if (project.isValidSecretKey(key)) {
                return true;
            } else {
                UIUtils.showMessageBox(
                    UIUtils.getActiveWorkbenchShell(),
                    title,
                    UICoreMessages.password_incorrect_message,
                    SWT.ICON_ERROR);
            }
        }
        return false;
    }

}
