// Stand-in for the host platform: a row of the result set; it keeps the original values of the cells changed.
package org.jkiss.dbeaver.ui.controls.resultset;

import java.util.HashMap;
import java.util.Map;

import org.jkiss.dbeaver.model.data.DBDAttributeBinding;
import org.jkiss.dbeaver.model.data.DBDContent;

public class ResultSetRow {

    public static final int STATE_NORMAL = 0;
    public static final int STATE_ADDED = 1;
    public static final int STATE_REMOVED = 2;

    private final int visualNumber;
    private final Object[] values;
    private final Map<Integer, Object> originals = new HashMap<>();

    public ResultSetRow(int visualNumber, Object[] values) {
        this.visualNumber = visualNumber;
        this.values = values;
    }

    public Object[] getValues() {
        return values;
    }

    /**
     * The stand-in viewer neither inserts nor deletes rows.
     */
    public int getState() {
        return STATE_NORMAL;
    }

    public int getVisualNumber() {
        return visualNumber;
    }

    public boolean isChanged() {
        return !originals.isEmpty();
    }

    public boolean isChanged(DBDAttributeBinding attribute) {
        return attribute != null && originals.containsKey(attribute.getOrdinalPosition());
    }

    void setValue(DBDAttributeBinding attribute, Object value) {
        int index = attribute.getOrdinalPosition();
        originals.putIfAbsent(index, values[index]);
        values[index] = value;
    }

    void applyChanges() {
        originals.clear();
    }

    /**
     * Puts the original values back; a content changed in place drops its updates.
     */
    void rejectChanges() {
        originals.forEach((index, value) -> {
            if (value instanceof DBDContent content) {
                content.resetContents();
            }
            values[index] = value;
        });
        originals.clear();
    }
}
