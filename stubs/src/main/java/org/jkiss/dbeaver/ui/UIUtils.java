// Stand-in for the host platform: the platform's SWT helpers.
package org.jkiss.dbeaver.ui;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.jkiss.dbeaver.model.DBIcon;
import org.jkiss.dbeaver.model.DBPImage;
import org.jkiss.dbeaver.ui.preferences.PreferencePageRegistry;

public class UIUtils {

    public static void syncExec(Runnable runnable) {
        Display display = Display.getDefault();
        if (display.getThread() == Thread.currentThread()) {
            runnable.run();
        } else {
            display.syncExec(runnable);
        }
    }

    public static void asyncExec(Runnable runnable) {
        Display.getDefault().asyncExec(runnable);
    }

    public static IWorkbenchWindow findActiveWorkbenchWindow() {
        return PlatformUI.isWorkbenchRunning() ? PlatformUI.getWorkbench().getActiveWorkbenchWindow() : null;
    }

    public static Shell getActiveWorkbenchShell() {
        IWorkbenchWindow window = findActiveWorkbenchWindow();
        return window != null ? window.getShell() : Display.getDefault().getActiveShell();
    }

    public static Composite createComposite(Composite parent, int columns) {
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(columns, false);
        layout.marginWidth = layout.marginHeight = 0;
        composite.setLayout(layout);
        return composite;
    }

    public static Composite createTitledComposite(Composite parent, String title, int columns, int gridStyle) {
        Group group = new Group(parent, SWT.NONE);
        group.setText(title);
        group.setLayout(new GridLayout(columns, false));
        group.setLayoutData(new GridData(gridStyle));
        return group;
    }

    public static Label createLabel(Composite parent, String text) {
        Label label = new Label(parent, SWT.NONE);
        label.setText(text);
        return label;
    }

    public static Label createControlLabel(Composite parent, String text) {
        Label label = createLabel(parent, text);
        label.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_CENTER));
        return label;
    }

    public static Text createLabelText(Composite parent, String label, String value) {
        return createLabelText(parent, label, value, SWT.BORDER);
    }

    public static Text createLabelText(Composite parent, String label, String value, int style) {
        return createLabelText(parent, label, value, style, new GridData(GridData.FILL_HORIZONTAL));
    }

    public static Text createLabelText(Composite parent, String label, String value, int style, Object layoutData) {
        createControlLabel(parent, label);
        Text text = new Text(parent, style);
        if (value != null) {
            text.setText(value);
        }
        text.setLayoutData(layoutData);
        return text;
    }

    /**
     * Makes a new text control with another style in the old one's place, keeping its text, layout and listeners
     * of modification.
     */
    public static Text recreateTextControl(Text text, int style) {
        Composite parent = text.getParent();
        Text newText = new Text(parent, style);
        newText.setText(text.getText());
        newText.setLayoutData(text.getLayoutData());
        for (var listener : text.getListeners(SWT.Modify)) {
            newText.addListener(SWT.Modify, listener);
        }
        newText.moveAbove(text);
        text.dispose();
        parent.layout(true, true);
        return newText;
    }

    public static Button createCheckbox(Composite parent, String label, boolean checked) {
        return createCheckbox(parent, label, null, checked, 1);
    }

    public static Button createCheckbox(Composite parent, String label, String tooltip, boolean checked, int horizontalSpan) {
        Button button = new Button(parent, SWT.CHECK);
        button.setText(label);
        button.setToolTipText(tooltip);
        button.setSelection(checked);
        GridData gd = new GridData();
        gd.horizontalSpan = horizontalSpan;
        button.setLayoutData(gd);
        return button;
    }

    /**
     * An information line with a link; the link runs the handler.
     */
    public static Control createInfoLabel(Composite parent, String text, Runnable handler) {
        Link link = new Link(parent, SWT.NONE);
        link.setText("<a>" + text + "</a>");
        link.addListener(SWT.Selection, e -> handler.run());
        return link;
    }

    public static int getFontHeight(Font font) {
        GC gc = new GC(Display.getDefault());
        try {
            gc.setFont(font);
            return gc.getFontMetrics().getHeight();
        } finally {
            gc.dispose();
        }
    }

    public static void centerShell(Shell parent, Shell shell) {
        if (parent == null || shell == null) {
            return;
        }
        Rectangle parentBounds = parent.getBounds();
        Point size = shell.getSize();
        shell.setLocation(parentBounds.x + (parentBounds.width - size.x) / 2, parentBounds.y + (parentBounds.height - size.y) / 2);
    }

    public static int showMessageBox(Shell shell, String title, String message, int style) {
        MessageBox box = new MessageBox(shell != null ? shell : new Shell(Display.getDefault()), style | SWT.OK);
        box.setText(title);
        box.setMessage(message);
        return box.open();
    }

    public static boolean confirmAction(Shell shell, String title, String message, DBPImage image) {
        return confirmAction(shell, title, message, image, new String[]{"Yes", "No"});
    }

    /**
     * Asks with the given buttons; true when the first one is pressed.
     */
    public static boolean confirmAction(Shell shell, String title, String message, DBPImage image, String[] buttons) {
        int kind = image == DBIcon.STATUS_WARNING ? MessageDialog.WARNING : MessageDialog.QUESTION;
        return new MessageDialog(shell, title, null, message, kind, 0, buttons).open() == 0;
    }

    public static Control createInfoLabel(Composite parent, String text, int gridStyle, int horizontalSpan) {
        CLabel label = new CLabel(parent, SWT.NONE);
        label.setImage(DBeaverIcons.getImage(DBIcon.SMALL_INFO));
        label.setText(text);
        GridData gd = new GridData(gridStyle);
        gd.horizontalSpan = horizontalSpan;
        label.setLayoutData(gd);
        return label;
    }

    public static Label createEmptyLabel(Composite parent, int horizontalSpan, int verticalSpan) {
        Label label = new Label(parent, SWT.NONE);
        GridData gd = new GridData();
        gd.horizontalSpan = horizontalSpan;
        gd.verticalSpan = verticalSpan;
        label.setLayoutData(gd);
        return label;
    }

    public static Link createLink(Composite parent, String text, SelectionListener listener) {
        Link link = new Link(parent, SWT.NONE);
        link.setText(text);
        link.addSelectionListener(listener);
        return link;
    }

    public static void openWebBrowser(String url) {
        Program.launch(url);
    }

    public static Button createDialogButton(Composite parent, String label, SelectionListener listener) {
        Button button = new Button(parent, SWT.PUSH);
        button.setText(label);
        button.addSelectionListener(listener);
        return button;
    }

    public static Button createPushButton(Composite parent, String label, String toolTip, DBPImage image, SelectionListener listener) {
        Button button = new Button(parent, SWT.PUSH);
        if (label != null) {
            button.setText(label);
        }
        button.setToolTipText(toolTip);
        if (image != null) {
            button.setImage(DBeaverIcons.getImage(image));
        }
        button.addSelectionListener(listener);
        return button;
    }

    public static Button createRadioButton(Composite parent, String label, Object data, SelectionListener listener) {
        Button button = new Button(parent, SWT.RADIO);
        button.setText(label);
        button.setData(data);
        button.addSelectionListener(listener);
        return button;
    }

    public static TableColumn createTableColumn(Table table, int style, String text) {
        TableColumn column = new TableColumn(table, style);
        column.setText(text);
        return column;
    }

    /**
     * Sizes each column to its content (the stand-in has no fit-to-table mode).
     */
    public static void packColumns(Table table, boolean fit) {
        if (!table.isDisposed()) {
            for (TableColumn column : table.getColumns()) {
                column.pack();
            }
        }
    }

    /**
     * Opens the platform's preference dialog with the given pages.
     */
    public static int showPreferencesFor(Shell shell, Object element, String... pageIds) {
        return PreferencePageRegistry.createDialog(shell, pageIds).open();
    }
}
