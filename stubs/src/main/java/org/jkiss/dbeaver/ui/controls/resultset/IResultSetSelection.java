// Stand-in for the host platform: a selection in a result set presentation.
package org.jkiss.dbeaver.ui.controls.resultset;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.jkiss.dbeaver.model.data.DBDAttributeBinding;

public interface IResultSetSelection extends IStructuredSelection {

    IResultSetController getController();

    List<DBDAttributeBinding> getSelectedAttributes();

    List<ResultSetRow> getSelectedRows();

    DBDAttributeBinding getElementAttribute(Object element);

    ResultSetRow getElementRow(Object element);
}
