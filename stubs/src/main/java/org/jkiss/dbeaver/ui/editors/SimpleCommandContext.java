// Stand-in for the host platform: a command context over an execution context; nothing here reads its commands.
package org.jkiss.dbeaver.ui.editors;

import org.jkiss.dbeaver.model.edit.DBECommandContext;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;

public class SimpleCommandContext implements DBECommandContext {

    public SimpleCommandContext(DBCExecutionContext executionContext, boolean atomic) {
    }
}
