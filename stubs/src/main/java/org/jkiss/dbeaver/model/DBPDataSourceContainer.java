// Stand-in for the host platform: a connection (data source) with its own preferences.
package org.jkiss.dbeaver.model;

import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.preferences.DBPPreferenceStore;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.secret.DBSSecretController;

public interface DBPDataSourceContainer {

    DBPPreferenceStore getPreferenceStore();

    DBPConnectionConfiguration getConnectionConfiguration();

    DBPDriver getDriver();

    String getName();

    void resolveSecrets(DBSSecretController secretController) throws DBException;

    void persistSecrets(DBSSecretController secretController) throws DBException;
}
