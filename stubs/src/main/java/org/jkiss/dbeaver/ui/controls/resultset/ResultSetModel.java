// Stand-in for the host platform: the data of the result set viewer: attributes and rows.
package org.jkiss.dbeaver.ui.controls.resultset;

import java.util.ArrayList;
import java.util.List;

import org.jkiss.dbeaver.model.data.DBDAttributeBinding;
import org.jkiss.dbeaver.model.exec.trace.DBCTrace;

public class ResultSetModel {

    private List<DBDAttributeBinding> attributes = List.of();
    private final List<ResultSetRow> rows = new ArrayList<>();
    private DBCTrace trace;

    public void setData(List<DBDAttributeBinding> attributes, List<Object[]> rowValues) {
        this.attributes = List.copyOf(attributes);
        rows.clear();
        for (Object[] values : rowValues) {
            rows.add(new ResultSetRow(rows.size(), values));
        }
    }

    public List<DBDAttributeBinding> getAttributes() {
        return attributes;
    }

    public int getRowCount() {
        return rows.size();
    }

    public ResultSetRow getRow(int index) {
        return rows.get(index);
    }

    public List<ResultSetRow> getAllRows() {
        return rows;
    }

    /**
     * A result of one attribute is a document result: that attribute holds the documents.
     */
    public DBDAttributeBinding getDocumentAttribute() {
        return attributes.size() == 1 ? attributes.getFirst() : null;
    }

    /**
     * The stand-in viewer has no quick filter.
     */
    public String getQuickFilter() {
        return null;
    }

    public boolean isDirty() {
        return rows.stream().anyMatch(ResultSetRow::isChanged);
    }

    public void updateCellValue(DBDAttributeBinding attribute, ResultSetRow row, Object value) {
        row.setValue(attribute, value);
    }

    public void applyChanges() {
        rows.forEach(ResultSetRow::applyChanges);
    }

    public void rejectChanges() {
        rows.forEach(ResultSetRow::rejectChanges);
    }

    /**
     * The trace of the query that read the rows, or null.
     */
    public DBCTrace getTrace() {
        return trace;
    }

    public void setTrace(DBCTrace trace) {
        this.trace = trace;
    }
}
