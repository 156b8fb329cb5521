// Stand-in for the host platform: a data source (connection) of a project.
package org.jkiss.dbeaver.model;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.secret.DBSSecretController;

public interface DBPDataSourceContainer {

    String getId();

    String getName();

    DBPConnectionConfiguration getConnectionConfiguration();

    void resolveSecrets(DBSSecretController secretController) throws DBException;

    void persistSecrets(DBSSecretController secretController) throws DBException;
}
