// Stand-in for the host platform: asks for a name.
package org.jkiss.dbeaver.ui.dialogs;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

public class EnterNameDialog {

    /**
     * The name entered, or null when cancelled.
     */
    public static String chooseName(Shell parentShell, String title) {
        InputDialog dialog = new InputDialog(parentShell, title, "Name", "",
            text -> text.isBlank() ? "Enter a name" : null);
        return dialog.open() == Window.OK ? dialog.getValue().trim() : null;
    }
}
