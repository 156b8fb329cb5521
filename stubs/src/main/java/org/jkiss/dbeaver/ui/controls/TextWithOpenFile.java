// Stand-in for the host platform: a text field for a file path with a button that opens a file dialog.
package org.jkiss.dbeaver.ui.controls;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Text;

public class TextWithOpenFile extends Composite {

    private final Text text;

    public TextWithOpenFile(Composite parent, String title, String[] filterExt) {
        super(parent, SWT.NONE);
        GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = layout.marginHeight = 0;
        setLayout(layout);
        text = new Text(this, SWT.BORDER);
        text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        Button button = new Button(this, SWT.PUSH);
        button.setText("...");
        button.addListener(SWT.Selection, e -> {
            FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
            dialog.setText(title);
            dialog.setFilterExtensions(filterExt);
            String file = dialog.open();
            if (file != null) {
                text.setText(file);
            }
        });
    }

    public Text getTextControl() {
        return text;
    }

    public String getText() {
        return text.getText();
    }
}
