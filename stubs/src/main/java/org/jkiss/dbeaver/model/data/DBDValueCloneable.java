// Stand-in for the host platform: a value that can be copied before it is changed.
package org.jkiss.dbeaver.model.data;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBDValueCloneable {

    Object cloneValue(DBRProgressMonitor monitor) throws DBException;
}
