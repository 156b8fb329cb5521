// Stand-in for the host platform: model helpers.
package org.jkiss.dbeaver.model;

import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.eclipse.core.runtime.IAdaptable;

public class DBUtils {

    private static final Log log = Log.getLog(DBUtils.class);

    public static DBCExecutionContext getDefaultContext(DBSObject object, boolean meta) {
        DBPDataSource dataSource = object.getDataSource();
        return dataSource == null ? null : dataSource.getDefaultContext(meta);
    }

    /**
     * The host tells its navigator to read the object again; the stand-in has no navigator, so the event is logged.
     */
    public static void fireObjectRefresh(DBPDataSource dataSource) {
        log.debug("Refresh of " + dataSource.getName());
    }

    public static <T> T getAdapter(Class<T> type, Object object) {
        if (type.isInstance(object)) {
            return type.cast(object);
        }
        return object instanceof IAdaptable adaptable ? adaptable.getAdapter(type) : null;
    }
}
