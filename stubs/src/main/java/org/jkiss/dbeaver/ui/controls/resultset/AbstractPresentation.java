// Stand-in for the host platform: the base of result set presentations: the controller, selection listeners,
// theme, scrolling between rows and copying (context menu).
package org.jkiss.dbeaver.ui.controls.resultset;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.themes.ITheme;
import org.jkiss.dbeaver.ui.UIUtils;

public abstract class AbstractPresentation implements IResultSetPresentation {

    protected IResultSetController controller;
    private final ListenerList<ISelectionChangedListener> selectionListeners = new ListenerList<>();

    @Override
    public void createPresentation(IResultSetController controller, Composite parent) {
        this.controller = controller;
    }

    public IResultSetController getController() {
        return controller;
    }

    /**
     * The hooks of the presentations that edit values; the viewer applies or rejects the row changes after them.
     */
    public void applyChanges() {
    }

    public void rejectChanges() {
    }

    /**
     * A presentation without value editors opens none.
     */
    @Override
    public Control openValueEditor(boolean inline) {
        return null;
    }

    /**
     * A presentation without cells takes no paste.
     */
    @Override
    public void pasteFromClipboard(ResultSetPasteSettings settings) {
    }

    protected void registerContextMenu() {
        MenuManager menu = new MenuManager();
        menu.add(new Action("Copy") {
            @Override
            public void run() {
                copyToClipboard();
            }
        });
        getControl().setMenu(menu.createContextMenu(getControl()));
    }

    /**
     * The host tracks the focused presentation for its commands; the stand-in has no commands.
     */
    protected void trackPresentationControl() {
    }

    public void copyToClipboard() {
        Object text = copySelection(new ResultSetCopySettings()).get(TextTransfer.getInstance());
        if (text != null) {
            Clipboard clipboard = new Clipboard(getControl().getDisplay());
            clipboard.setContents(new Object[] { text }, new Transfer[] { TextTransfer.getInstance() });
            clipboard.dispose();
        }
    }

    protected void applyCurrentThemeSettings() {
        applyThemeSettings(UIUtils.getCurrentTheme());
    }

    protected void applyThemeSettings(ITheme currentTheme) {
    }

    protected void fireSelectionChanged(ISelection selection) {
        SelectionChangedEvent event = new SelectionChangedEvent(this, selection);
        for (ISelectionChangedListener listener : selectionListeners) {
            listener.selectionChanged(event);
        }
    }

    @Override
    public void addSelectionChangedListener(ISelectionChangedListener listener) {
        selectionListeners.add(listener);
    }

    @Override
    public void removeSelectionChangedListener(ISelectionChangedListener listener) {
        selectionListeners.remove(listener);
    }

    /**
     * Moves the controller's current row.
     */
    @Override
    public void scrollToRow(RowPosition position) {
        ResultSetModel model = controller.getModel();
        if (model.getRowCount() == 0) {
            return;
        }
        ResultSetRow current = controller.getCurrentRow();
        int index = current == null ? 0 : current.getVisualNumber();
        index = switch (position) {
            case FIRST -> 0;
            case PREVIOUS -> Math.max(0, index - 1);
            case NEXT -> Math.min(model.getRowCount() - 1, index + 1);
            case LAST -> model.getRowCount() - 1;
            case CURRENT -> index;
        };
        controller.setCurrentRow(model.getRow(index));
    }
}
