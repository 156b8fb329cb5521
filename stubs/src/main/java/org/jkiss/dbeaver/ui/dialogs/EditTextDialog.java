// Stand-in for the host platform: a dialog that shows a text.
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

    /**
     * Sizes the text area to its content instead of a fixed size.
     */
    public void setAutoSize(boolean autoSize) {
        this.autoSize = autoSize;
    }

    @Override
    protected Composite createDialogArea(Composite parent) {
        Composite area = super.createDialogArea(parent);
        Text textControl = new Text(area, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | (readonly ? SWT.READ_ONLY : 0));
        textControl.setText(text == null ? "" : text);
        GridData gd = new GridData(GridData.FILL_BOTH);
        Point size = autoSize ? textControl.computeSize(SWT.DEFAULT, SWT.DEFAULT) : new Point(400, 200);
        gd.widthHint = Math.min(size.x, 800);
        gd.heightHint = Math.min(size.y, 500);
        textControl.setLayoutData(gd);
        return area;
    }
}
