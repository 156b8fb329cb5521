// Stand-in for the host platform: the platform's UI services (error reporting).
package org.jkiss.dbeaver.runtime.ui;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.ui.UIUtils;

/**
 * The platform declares this as an interface; this stub is one fixed class that logs each error
 * and shows a dialog on the UI thread.
 */
public class DBPPlatformUI {

    private static final Log log = Log.getLog(DBPPlatformUI.class);

    public void showError(String title, String message, Throwable error) {
        showError(title, message, Status.error(error.getMessage() == null ? error.toString() : error.getMessage(), error));
    }

    public void showError(String title, String message, IStatus status) {
        log.error(title + ": " + (message == null ? status.getMessage() : message), status.getException());
        UIUtils.syncExec(() -> ErrorDialog.openError(UIUtils.getActiveWorkbenchShell(), title, message, status));
    }

    public void showError(String title, String message) {
        log.error(title + ": " + message);
        UIUtils.syncExec(() -> org.eclipse.jface.dialogs.MessageDialog.openError(UIUtils.getActiveWorkbenchShell(), title, message));
    }
}
