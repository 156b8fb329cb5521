// Stand-in for the host platform: the platform's base dialog: a JFace dialog with a title, an icon and a one-column dialog area.
package org.jkiss.dbeaver.ui.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.jkiss.dbeaver.model.DBPImage;
import org.jkiss.dbeaver.ui.DBeaverIcons;

public class BaseDialog extends Dialog {

    private final String title;
    private final DBPImage icon;

    public BaseDialog(Shell parentShell, String title, DBPImage icon) {
        super(parentShell);
        this.title = title;
        this.icon = icon;
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(title);
        if (icon != null) {
            newShell.setImage(DBeaverIcons.getImage(icon));
        }
    }

    @Override
    protected Composite createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayoutData(new GridData(GridData.FILL_BOTH));
        return area;
    }

    protected void enableButton(int id, boolean enabled) {
        Button button = getButton(id);
        if (button != null) {
            button.setEnabled(enabled);
        }
    }
}
