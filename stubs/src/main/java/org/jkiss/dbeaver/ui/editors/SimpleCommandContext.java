// Stand-in for the host platform: a command context over an execution context.
package org.jkiss.dbeaver.ui.editors;

import org.jkiss.dbeaver.model.edit.DBECommandContext;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;

public class SimpleCommandContext implements DBECommandContext {

    private final DBCExecutionContext executionContext;

    public SimpleCommandContext(DBCExecutionContext executionContext, boolean atomic) {
        this.executionContext = executionContext;
    }

    @Override
    public DBCExecutionContext getExecutionContext() {
        return executionContext;
    }
}
