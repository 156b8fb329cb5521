// Stand-in for the host platform: the platform's base dialog: a JFace dialog with a title, an icon and a one-column dialog area.
package org.jkiss.dbeaver.ui.dialogs;

import java.util.HashMap;
import java.util.Map;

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
    private final Map<Integer, Boolean> pendingEnablement = new HashMap<>();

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
        } else {
            pendingEnablement.put(id, enabled);
        }
    }

    /**
     * A button enabled or disabled before it existed (from createDialogArea) gets that state when it is made.
     */
    @Override
    protected Button createButton(Composite parent, int id, String label, boolean defaultButton) {
        Button button = super.createButton(parent, id, label, defaultButton);
        Boolean enabled = pendingEnablement.remove(id);
        if (enabled != null) {
            button.setEnabled(enabled);
        }
        return button;
    }
}
