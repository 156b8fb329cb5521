// Stand-in for the host platform: the result set viewer as its presentations see it.
package org.jkiss.dbeaver.ui.controls.resultset;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchPartSite;
import org.jkiss.dbeaver.model.data.DBDAttributeBinding;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.preferences.DBPPreferenceStore;
import org.jkiss.dbeaver.ui.controls.resultset.panel.ResultSetPanelBase;
import org.jkiss.dbeaver.model.struct.DBSDataContainer;

public interface IResultSetController {

    IWorkbenchPartSite getSite();

    ResultSetModel getModel();

    IResultSetPresentation getActivePresentation();

    DBCExecutionContext getExecutionContext();

    DBPPreferenceStore getPreferenceStore();

    Color getDefaultForeground();

    Color getDefaultBackground();

    ResultSetRow getCurrentRow();

    void setCurrentRow(ResultSetRow row);

    boolean isRecordMode();

    boolean isReadOnly();

    String getReadOnlyStatus();

    void updateEditControls();

    void updateDirtyFlag();

    /**
     * The viewer's own actions (apply, reject) stay off while the control (an open value editor) lives.
     */
    void lockActionsByControl(Control control);

    /**
     * Sets the value in the row, keeping the original until the changes are applied or rejected. rowIndexes and
     * ownerValue place a nested value; the stand-in sets top-level values.
     */
    void updateCellValue(DBDAttributeBinding attribute, ResultSetRow row, int[] rowIndexes, Object ownerValue,
                         Object value, boolean updatePresentation);

    /**
     * The panel shown beside the presentation, or null.
     */
    ResultSetPanelBase getVisiblePanel();

    DBSDataContainer getDataContainer();
}
