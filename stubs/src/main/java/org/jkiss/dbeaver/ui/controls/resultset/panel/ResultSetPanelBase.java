// Stand-in for the host platform: a panel shown beside the result set viewer's presentation, with its own toolbar.
package org.jkiss.dbeaver.ui.controls.resultset.panel;

import org.eclipse.jface.action.IContributionManager;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jkiss.dbeaver.ui.controls.resultset.IResultSetPresentation;

public abstract class ResultSetPanelBase {

    /**
     * Fills the panel's toolbar; called before createContents.
     */
    public abstract void contributeActions(IContributionManager manager);

    public abstract Control createContents(IResultSetPresentation presentation, Composite parent);

    public abstract boolean isDirty();

    public abstract void activatePanel();

    public abstract void deactivatePanel();

    public abstract void setFocus();

    public abstract void refresh(boolean force);
}
