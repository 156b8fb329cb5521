// Stand-in for the host platform: the execution context of a data source.
package org.jkiss.dbeaver.model.exec;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBCExecutionContext {

    DBCSession openSession(DBRProgressMonitor monitor, DBCExecutionPurpose purpose, String task);

    DBPDataSource getDataSource();
}
