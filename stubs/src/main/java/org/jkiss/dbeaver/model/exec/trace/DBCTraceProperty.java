// Stand-in for the host platform: one property (name and value) of an execution trace.
package org.jkiss.dbeaver.model.exec.trace;

import org.jkiss.dbeaver.model.meta.Property;

public class DBCTraceProperty {

    private final String name;
    private final Object value;

    public DBCTraceProperty(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    @Property(name = "Name", order = 1)
    public String getName() {
        return name;
    }

    @Property(name = "Value", order = 2)
    public Object getValue() {
        return value;
    }
}
