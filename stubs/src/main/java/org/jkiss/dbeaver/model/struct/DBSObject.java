// Stand-in for the host platform: an object of a database (a collection, a table, ...).
package org.jkiss.dbeaver.model.struct;

import org.jkiss.dbeaver.model.DBPDataSource;

public interface DBSObject {

    String getName();

    DBPDataSource getDataSource();
}
