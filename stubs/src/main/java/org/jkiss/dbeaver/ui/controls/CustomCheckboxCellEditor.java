// Stand-in for the host platform: the cell editor of boolean cells.
package org.jkiss.dbeaver.ui.controls;

import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.swt.widgets.Composite;

public class CustomCheckboxCellEditor extends CheckboxCellEditor {

    public CustomCheckboxCellEditor(Composite parent) {
        super(parent);
    }
}
