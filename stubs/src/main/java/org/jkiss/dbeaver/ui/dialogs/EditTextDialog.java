// Stand-in for the host platform: a dialog showing (or editing) a multi-line text.
package org.jkiss.dbeaver.ui.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class EditTextDialog extends BaseDialog {

    private final String text;
    private final boolean readonly;
    private boolean autoSize;

    public EditTextDialog(Shell parentShell, String title, String text, boolean readonly) {
        super(parentShell, title, null);
        this.text = text;
        this.readonly = readonly;
    }

    public void setAutoSize(boolean autoSize) {
        this.autoSize = autoSize;
    }

    @Override
    protected Composite createDialogArea(Composite parent) {
        Composite area = super.createDialogArea(parent);
        Text textControl = new Text(area, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | (readonly ? SWT.READ_ONLY : 0));
        textControl.setText(text);
        GridData gd = new GridData(GridData.FILL_BOTH);
        Point size = textControl.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        gd.widthHint = autoSize ? Math.min(size.x, 900) : 400;
        gd.heightHint = autoSize ? Math.min(size.y, 600) : 200;
        textControl.setLayoutData(gd);
        return area;
    }
}
