// Stand-in for the host platform: the find bar over a result set presentation.
package org.jkiss.dbeaver.ui.controls.resultset;

import org.eclipse.jface.text.IFindReplaceTarget;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPart;
import org.jkiss.dbeaver.ui.controls.findandreplace.FindReplaceOverlay;

public class ResultsetFindReplaceOverlay extends FindReplaceOverlay {

    private final IResultSetPresentation presentation;

    public ResultsetFindReplaceOverlay(IWorkbenchPart part, Composite control, IFindReplaceTarget target,
                                       IResultSetPresentation presentation) {
        super(part, control, target);
        this.presentation = presentation;
    }

    @Override
    protected ISelection getSelection() {
        return presentation.getSelection();
    }
}
