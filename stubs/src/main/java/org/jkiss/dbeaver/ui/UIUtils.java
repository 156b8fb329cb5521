// Stand-in for the host platform: the platform's SWT helpers.
package org.jkiss.dbeaver.ui;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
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
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Spinner;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.program.Program;
import org.jkiss.dbeaver.ui.workbench.WorkbenchUtils;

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

    /**
     * This stub always returns SWT.OK and shows a single OK button whatever button bits the style
     * carries, so callers that test for SWT.YES, SWT.NO or SWT.CANCEL never get them here. SWT's
     * own message box returns the button the user pressed.
     */
    public static int showMessageBox(Shell shell, String title, String message, int style) {
        int kind = (style & SWT.ICON_ERROR) != 0 ? MessageDialog.ERROR : (style & SWT.ICON_WARNING) != 0 ? MessageDialog.WARNING
            : (style & SWT.ICON_INFORMATION) != 0 ? MessageDialog.INFORMATION : MessageDialog.NONE;
        new MessageDialog(shell, title, null, message, kind, 0, "OK").open();
        return SWT.OK;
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

    public static boolean confirmAction(Shell shell, String title, String message) {
        return confirmAction(shell, title, message, null);
    }

    public static Composite createTitledComposite(Composite parent, String title, int columns, int gridStyle, int widthHint) {
        Composite group = createTitledComposite(parent, title, columns, gridStyle);
        ((GridData) group.getLayoutData()).widthHint = widthHint;
        return group;
    }

    public static Button createRadioButton(Composite parent, String label, Object data, SelectionListener listener) {
        Button button = new Button(parent, SWT.RADIO);
        button.setText(label);
        button.setData(data);
        button.addSelectionListener(listener);
        return button;
    }

    public static Button createDialogButton(Composite parent, String label, SelectionListener listener) {
        Button button = new Button(parent, SWT.PUSH);
        button.setText(label);
        button.addSelectionListener(listener);
        return button;
    }

    /**
     * Sizes the columns to their contents; to fit, the widest are cut to one width, so that every column stays in
     * sight in the table.
     */
    public static void packColumns(Table table, boolean fit) {
        if (table.isDisposed()) {
            return;
        }
        TableColumn[] columns = table.getColumns();
        int[] widths = new int[columns.length];
        for (int i = 0; i < columns.length; i++) {
            columns[i].pack();
            widths[i] = columns[i].getWidth();
        }
        int room = table.getClientArea().width;
        if (fit && Arrays.stream(widths).sum() > room) {
            Arrays.sort(widths);
            int narrow = 0;
            while (widths[narrow] * (widths.length - narrow) <= room) {
                room -= widths[narrow++];
            }
            int cut = room / (widths.length - narrow);
            for (TableColumn column : columns) {
                column.setWidth(Math.min(column.getWidth(), cut));
            }
        }
    }

    /**
     * Shows or hides a control, taking a hidden one out of its grid layout.
     */
    public static void setControlVisible(Control control, boolean visible) {
        control.setVisible(visible);
        if (control.getLayoutData() instanceof GridData gd) {
            gd.exclude = !visible;
        }
    }

    /**
     * A titled group in its own container spanning the parent's columns; hiding the container hides the group.
     */
    public static Composite createTitledComposite(Composite parent, String title, int columns, int gridStyle, int widthHint, int horizontalSpan) {
        Composite container = createComposite(parent, 1);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = horizontalSpan;
        container.setLayoutData(gd);
        Composite group = createTitledComposite(container, title, columns, gridStyle);
        ((GridData) group.getLayoutData()).widthHint = widthHint;
        return group;
    }

    public static Combo createLabelCombo(Composite parent, String label, String tooltip, int style) {
        createControlLabel(parent, label).setToolTipText(tooltip);
        Combo combo = new Combo(parent, style);
        combo.setToolTipText(tooltip);
        combo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        return combo;
    }

    public static Spinner createSpinner(Composite parent, String tooltip, int value, int minimum, int maximum) {
        Spinner spinner = new Spinner(parent, SWT.BORDER);
        spinner.setToolTipText(tooltip);
        spinner.setValues(value, minimum, maximum, 0, 1, 10);
        return spinner;
    }

    public static Button createPushButton(Composite parent, String label, String tooltip, DBPImage image, SelectionListener listener) {
        Button button = new Button(parent, SWT.PUSH);
        if (label != null) {
            button.setText(label);
        }
        button.setToolTipText(tooltip);
        if (image != null) {
            button.setImage(DBeaverIcons.getImage(image));
        }
        button.addSelectionListener(listener);
        button.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        return button;
    }

    public static TableColumn createTableColumn(Table table, int style, String text) {
        TableColumn column = new TableColumn(table, style);
        column.setText(text);
        return column;
    }

    public static void resizeShell(Shell shell) {
        Point size = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        shell.setSize(Math.max(size.x, shell.getSize().x), size.y);
    }

    public static int getFontHeight(Control control) {
        return getFontHeight(control.getFont());
    }

    private static org.eclipse.ui.themes.ITheme currentTheme;

    /**
     * The workbench's theme as the presentations use it: JFace's fonts and the result set colours.
     */
    public static org.eclipse.ui.themes.ITheme getCurrentTheme() {
        if (currentTheme == null) {
            org.eclipse.jface.resource.ColorRegistry colors = new org.eclipse.jface.resource.ColorRegistry();
            colors.put("org.jkiss.dbeaver.sql.resultset.color.cell.new.background", new org.eclipse.swt.graphics.RGB(0xe4, 0xff, 0xe4));
            colors.put("org.jkiss.dbeaver.sql.resultset.color.cell.deleted.background", new org.eclipse.swt.graphics.RGB(0xff, 0xe0, 0xe0));
            colors.put("org.jkiss.dbeaver.sql.resultset.color.cell.modified.background", new org.eclipse.swt.graphics.RGB(0xff, 0xf4, 0xd0));
            // The proxy answers only getColorRegistry and getFontRegistry; every other call throws
            // UnsupportedOperationException, including equals, hashCode and toString, because a
            // Java proxy routes those through the same handler. The workbench's real theme answers
            // all ITheme methods.
            currentTheme = (org.eclipse.ui.themes.ITheme) java.lang.reflect.Proxy.newProxyInstance(UIUtils.class.getClassLoader(),
                new Class<?>[] { org.eclipse.ui.themes.ITheme.class }, (proxy, method, args) -> switch (method.getName()) {
                    case "getColorRegistry" -> colors;
                    case "getFontRegistry" -> org.eclipse.jface.resource.JFaceResources.getFontRegistry();
                    default -> throw new UnsupportedOperationException(method.getName());
                });
        }
        return currentTheme;
    }

    public static Font getMonospaceFont() {
        return org.eclipse.jface.resource.JFaceResources.getTextFont();
    }

    public static void dispose(org.eclipse.swt.graphics.Resource resource) {
        if (resource != null && !resource.isDisposed()) {
            resource.dispose();
        }
    }

    public static Label createHorizontalLine(Composite parent) {
        Label line = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
        line.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        return line;
    }

    /**
     * A composite of the given columns and spacing with no margins.
     */
    public static Composite createPlaceholder(Composite parent, int columns, int spacing) {
        Composite composite = createComposite(parent, columns);
        GridLayout layout = (GridLayout) composite.getLayout();
        layout.horizontalSpacing = layout.verticalSpacing = spacing;
        return composite;
    }

    public static IWorkbenchWindow getActiveWorkbenchWindow() {
        IWorkbenchWindow window = findActiveWorkbenchWindow();
        return window != null ? window : org.jkiss.dbeaver.ui.workbench.ShellWorkbenchWindow.getWindow();
    }

    public static boolean confirmAction(String title, String message) {
        return confirmAction(getActiveWorkbenchShell(), title, message);
    }

    /**
     * The color of the connection's "color" property ("R,G,B"), or null.
     */
    public static org.eclipse.swt.graphics.Color getConnectionColor(org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration configuration) {
        String rgb = configuration.getProperties().get("color");
        return rgb == null ? null : new org.eclipse.swt.graphics.Color(org.eclipse.jface.resource.StringConverter.asRGB(rgb));
    }

    /**
     * A link line spanning the given columns; the link runs the handler.
     */
    public static Link createInfoLink(Composite parent, String text, Runnable handler, int style, int horizontalSpan, int widthHint) {
        Link link = new Link(parent, style);
        link.setText("<a>" + text + "</a>");
        link.addListener(SWT.Selection, e -> handler.run());
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = horizontalSpan;
        gd.widthHint = widthHint;
        link.setLayoutData(gd);
        return link;
    }

    /**
     * Runs the task in a separate thread under a progress dialog; the call returns when it is done.
     */
    public static void runInProgressDialog(IRunnableWithProgress runnable) throws InvocationTargetException {
        try {
            new ProgressMonitorDialog(getActiveWorkbenchShell()).run(true, false, runnable);
        } catch (InterruptedException e) {
            // not cancelable
        }
    }

    public static Composite createTitledComposite(Composite parent, String title, int columns) {
        return createTitledComposite(parent, title, columns, GridData.FILL_HORIZONTAL);
    }

    /**
     * An information line (wrapped text after an info glyph).
     */
    public static Control createInfoLabel(Composite parent, String text) {
        Label label = new Label(parent, SWT.WRAP);
        label.setText(DBIcon.SMALL_INFO.getLocation() + " " + text);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.widthHint = 400;
        label.setLayoutData(gd);
        return label;
    }

    public static Control createWarningLabel(Composite parent, String text, int style, int horizontalSpan) {
        Label label = new Label(parent, style);
        label.setText(DBIcon.STATUS_WARNING.getLocation() + " " + text);
        GridData gd = new GridData();
        gd.horizontalSpan = horizontalSpan;
        label.setLayoutData(gd);
        return label;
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

    /**
     * Opens the platform's preference dialog with the given pages.
     */
    public static int showPreferencesFor(Shell shell, Object element, String... pageIds) {
        PreferenceManager manager = new PreferenceManager();
        for (String id : pageIds) {
            IPreferenceNode node = WorkbenchUtils.findPreferenceNode(id);
            if (node != null) {
                manager.addToRoot(node);
            }
        }
        return new PreferenceDialog(shell, manager).open();
    }
}
