// Stand-in for the host platform: something that has an execution context.
package org.jkiss.dbeaver.model;

import org.jkiss.dbeaver.model.exec.DBCExecutionContext;

public interface DBPContextProvider {

    DBCExecutionContext getExecutionContext();
}
