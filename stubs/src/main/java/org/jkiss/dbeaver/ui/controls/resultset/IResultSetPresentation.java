// Stand-in for the host platform: a presentation (grid, document, chart, ...) of the result set viewer.
package org.jkiss.dbeaver.ui.controls.resultset;

import java.util.Map;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jkiss.dbeaver.model.data.DBDAttributeBinding;

public interface IResultSetPresentation extends ISelectionProvider {

    enum RowPosition { FIRST, PREVIOUS, NEXT, LAST, CURRENT }

    void createPresentation(IResultSetController controller, Composite parent);

    IResultSetController getController();

    Control getControl();

    void refreshData(boolean refreshMetadata, boolean append, boolean keepState);

    void formatData(boolean refreshData);

    void clearMetaData();

    void updateValueView();

    void changeMode(boolean recordMode);

    void scrollToRow(RowPosition position);

    DBDAttributeBinding getCurrentAttribute();

    Map<Transfer, Object> copySelection(ResultSetCopySettings settings);

    Control openValueEditor(boolean inline);

    void pasteFromClipboard(ResultSetPasteSettings settings);
}
