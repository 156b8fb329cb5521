// Stand-in for the host platform: the context that collects an editor's pending object changes.
package org.jkiss.dbeaver.model.edit;

import org.jkiss.dbeaver.model.exec.DBCExecutionContext;

public interface DBECommandContext {

    DBCExecutionContext getExecutionContext();
}
