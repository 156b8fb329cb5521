// Stand-in for the host platform: execution helpers.
package org.jkiss.dbeaver.model.exec;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public class DBExecUtils {

    public interface RecoverableTask {
        void run(DBRProgressMonitor monitor) throws DBException;
    }

    /**
     * Runs the task; the host reconnects and runs it again after a lost connection. The stand-in's drivers read
     * files and keep no connection, so a failure is thrown as it is.
     */
    public static void tryExecuteRecover(DBRProgressMonitor monitor, DBPDataSource dataSource, RecoverableTask task)
        throws DBException {
        task.run(monitor);
    }
}
