// Stand-in for the host platform: an entity (collection, table) of a database.
package org.jkiss.dbeaver.model.struct;

import java.util.Collection;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBSEntity extends DBSObject {

    Collection<String> getAttributeNames(DBRProgressMonitor monitor) throws DBException;
}
