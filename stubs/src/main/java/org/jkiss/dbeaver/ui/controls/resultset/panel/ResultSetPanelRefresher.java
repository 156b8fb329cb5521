// Stand-in for the host platform: refreshes a panel each time its viewer reads the data again.
package org.jkiss.dbeaver.ui.controls.resultset.panel;

import org.eclipse.swt.widgets.Control;
import org.jkiss.dbeaver.ui.controls.resultset.IResultSetPresentation;
import org.jkiss.dbeaver.ui.controls.resultset.ResultSetViewer;

public class ResultSetPanelRefresher {

    public static void installOn(ResultSetPanelBase panel, Control control, IResultSetPresentation presentation) {
        if (presentation.getController() instanceof ResultSetViewer viewer) {
            Runnable listener = () -> {
                if (viewer.getVisiblePanel() == panel) {
                    panel.refresh(false);
                }
            };
            viewer.addDataListener(listener);
            control.addDisposeListener(e -> viewer.removeDataListener(listener));
        }
    }
}
