// Stand-in for the host platform: a connected data source.
package org.jkiss.dbeaver.model;

import org.jkiss.dbeaver.model.exec.DBCExecutionContext;

public interface DBPDataSource {

    String getName();

    DBPDataSourceContainer getContainer();

    DBCExecutionContext getDefaultContext(boolean meta);
}
