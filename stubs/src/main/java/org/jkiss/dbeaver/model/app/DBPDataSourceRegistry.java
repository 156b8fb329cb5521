// Stand-in for the host platform: a project's data source registry.
package org.jkiss.dbeaver.model.app;

import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.secret.DBSSecretController;

public interface DBPDataSourceRegistry {

    void refreshConfig();

    List<? extends DBPDataSourceContainer> getDataSources();

    void resolveSecrets(DBSSecretController secretController) throws DBException;

    void persistSecrets(DBSSecretController secretController) throws DBException;

    /**
     * Writes the configuration and persists the secrets through the project's current secret controller.
     */
    void flushConfig();

    /**
     * The error of the last load, or null.
     */
    Throwable getLastError();
}
