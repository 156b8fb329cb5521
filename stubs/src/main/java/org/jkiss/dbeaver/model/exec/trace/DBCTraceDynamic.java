// Stand-in for the host platform: a trace whose properties are read when asked for.
package org.jkiss.dbeaver.model.exec.trace;

import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBCTraceDynamic extends DBCTrace {

    List<DBCTraceProperty> getTraceProperties(DBRProgressMonitor monitor) throws DBException;
}
