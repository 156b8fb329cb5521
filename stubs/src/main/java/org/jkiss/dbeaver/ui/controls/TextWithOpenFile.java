// Stand-in for the host platform: a file path field whose button opens a file (or folder) dialog.
package org.jkiss.dbeaver.ui.controls;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;

public class TextWithOpenFile extends TextWithOpen {

    private final String title;
    private final String[] filterExt;
    private final boolean openExisting;
    private final boolean folder;

    public TextWithOpenFile(Composite parent, String title, String[] filterExt) {
        this(parent, title, filterExt, true, false);
    }

    public TextWithOpenFile(Composite parent, String title, String[] filterExt, boolean openExisting, boolean folder) {
        super(parent);
        this.title = title;
        this.filterExt = filterExt;
        this.openExisting = openExisting;
        this.folder = folder;
    }

    @Override
    protected void openBrowser() {
        String path;
        if (folder) {
            DirectoryDialog dialog = new DirectoryDialog(getShell());
            dialog.setText(title);
            dialog.setFilterPath(getText());
            path = dialog.open();
        } else {
            FileDialog dialog = new FileDialog(getShell(), openExisting ? SWT.OPEN : SWT.SAVE);
            dialog.setText(title);
            dialog.setFilterExtensions(filterExt);
            dialog.setFileName(getText());
            path = dialog.open();
        }
        if (path != null) {
            setText(path);
        }
    }
}
