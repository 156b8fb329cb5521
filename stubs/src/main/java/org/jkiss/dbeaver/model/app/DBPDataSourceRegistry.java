// Stand-in for the host platform: a project's data source registry.
package org.jkiss.dbeaver.model.app;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.secret.DBSSecretController;

public interface DBPDataSourceRegistry {

    void refreshConfig();

    void resolveSecrets(DBSSecretController secretController) throws DBException;

    void persistSecrets(DBSSecretController secretController) throws DBException;

    void flushConfig();
}
