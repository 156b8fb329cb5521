// Stand-in for the host platform: an attribute (column) of a result set.
package org.jkiss.dbeaver.model.data;

import org.jkiss.dbeaver.model.DBPEvaluationContext;

public class DBDAttributeBinding {

    private final String name;
    private final int ordinalPosition;
    private final DBDValueHandler valueHandler;

    public DBDAttributeBinding(String name, int ordinalPosition, DBDValueHandler valueHandler) {
        this.name = name;
        this.ordinalPosition = ordinalPosition;
        this.valueHandler = valueHandler;
    }

    public String getName() {
        return name;
    }

    /**
     * Index of the attribute's value in a row.
     */
    public int getOrdinalPosition() {
        return ordinalPosition;
    }

    public DBDValueHandler getValueHandler() {
        return valueHandler;
    }

    public String getFullyQualifiedName(DBPEvaluationContext context) {
        return name;
    }
}
