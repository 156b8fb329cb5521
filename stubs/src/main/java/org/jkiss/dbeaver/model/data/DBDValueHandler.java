// Stand-in for the host platform: makes the values of an attribute from plain objects.
package org.jkiss.dbeaver.model.data;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.exec.DBCSession;

public interface DBDValueHandler {

    Object getValueFromObject(DBCSession session, DBDAttributeBinding attribute, Object object, boolean copy, boolean validateValue)
        throws DBException;
}
