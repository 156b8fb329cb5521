// Stand-in for the host platform: a project's data source registry.
package org.jkiss.dbeaver.model.app;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.secret.DBSSecretController;
import java.util.List;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;

public interface DBPDataSourceRegistry {

    void refreshConfig();

    void resolveSecrets(DBSSecretController secretController) throws DBException;

    void persistSecrets(DBSSecretController secretController) throws DBException;

    void flushConfig();

    List<? extends DBPDataSourceContainer> getDataSources();

    /**
     * The error of the last load, or null.
     */
    Throwable getLastError();
}
