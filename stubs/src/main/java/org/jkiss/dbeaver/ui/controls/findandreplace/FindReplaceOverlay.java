// Stand-in for the host platform: the find bar laid over a control: Ctrl+F opens it, Enter finds the next match
// through the find/replace target, Esc closes it.
package org.jkiss.dbeaver.ui.controls.findandreplace;

import org.eclipse.jface.text.IFindReplaceTarget;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPart;

public class FindReplaceOverlay {

    private final Composite control;
    private final IFindReplaceTarget target;
    private Composite bar;
    private Text findText;
    private String filter;

    public FindReplaceOverlay(IWorkbenchPart part, Composite control, IFindReplaceTarget target) {
        this.control = control;
        this.target = target;
        control.addListener(SWT.KeyDown, e -> {
            if (e.keyCode == 'f' && (e.stateMask & SWT.MOD1) != 0) {
                open();
            }
        });
    }

    /**
     * The text the bar starts with.
     */
    public void setFilterState(String filter) {
        this.filter = filter;
    }

    public void open() {
        if (bar == null) {
            bar = new Composite(control, SWT.BORDER);
            bar.setLayout(new FillLayout());
            findText = new Text(bar, SWT.SEARCH);
            if (filter != null) {
                findText.setText(filter);
            }
            findText.addListener(SWT.DefaultSelection, e -> findNext());
            findText.addListener(SWT.KeyDown, e -> {
                if (e.keyCode == SWT.ESC) {
                    close();
                }
            });
        }
        Point size = bar.computeSize(240, SWT.DEFAULT);
        Rectangle area = control.getClientArea();
        Rectangle bounds = new Rectangle(area.width - size.x - 8, 4, size.x, size.y);
        // Moves to the bottom when the bar would hide the selection.
        if (hasSelectionBoundsConflict(getSelection(), bounds)) {
            bounds.y = area.height - size.y - 4;
        }
        bar.setBounds(bounds);
        findText.setFocus();
    }

    public void close() {
        if (bar != null) {
            bar.dispose();
            bar = null;
            control.setFocus();
        }
    }

    private void findNext() {
        Point selection = target.getSelection();
        // Finds only forward, ignoring case and without whole-word matching, and this stub has no
        // replace field. The host platform's overlay, unlike this stub, offers case, whole-word
        // and regular-expression options as well as replacing.
        target.findAndSelect(selection.x + Math.max(selection.y, 0), findText.getText(), true, false, false);
    }

    protected ISelection getSelection() {
        return StructuredSelection.EMPTY;
    }

    protected boolean hasSelectionBoundsConflict(ISelection selection, Rectangle bounds) {
        return false;
    }
}
