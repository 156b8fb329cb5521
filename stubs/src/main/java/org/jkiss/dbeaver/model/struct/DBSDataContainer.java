// Stand-in for the host platform: a source of result set data (a table, a query, a file of a stand-in driver).
package org.jkiss.dbeaver.model.struct;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.ui.controls.resultset.ResultSetModel;

public interface DBSDataContainer {

    String getName();

    /**
     * Reads the attributes and rows into the model.
     */
    void readData(ResultSetModel model) throws DBException;

    DBCExecutionContext getExecutionContext();

    /**
     * Why the data cannot be changed, or null when it can.
     */
    String getReadOnlyStatus();

    /**
     * Stores the rows of the model with their changes; a container whose data cannot be changed refuses.
     */
    default void writeData(ResultSetModel model) throws DBException {
        throw new DBException(getName() + " cannot be changed");
    }

    /**
     * The data source (driver connection) the container belongs to; null for a container of none.
     */
    default DBPDataSource getDataSource() {
        return null;
    }
}
