// Stand-in for the host platform: the base of small modal panels with OK and Cancel.
package org.jkiss.dbeaver.ui.dialogs;

import org.eclipse.swt.widgets.Shell;

public abstract class AbstractPopupPanel extends BaseDialog {

    protected AbstractPopupPanel(Shell parentShell, String title) {
        super(parentShell, title, null);
    }
}
