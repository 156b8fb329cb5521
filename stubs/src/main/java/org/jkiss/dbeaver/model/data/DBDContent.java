// Stand-in for the host platform: a content (LOB) value of a result set cell.
package org.jkiss.dbeaver.model.data;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBDContent {

    /**
     * The current contents, or null when there are none.
     */
    DBDContentStorage getContents(DBRProgressMonitor monitor) throws DBException;

    void updateContents(DBRProgressMonitor monitor, DBDContentStorage storage) throws DBException;

    /**
     * Drops the updates made since the value was read.
     */
    void resetContents();
}
