// Stand-in for the host platform: a data source of a project's registry. Its id, name and connection properties go to
// the configuration file; user and password go to the project's secret controller.
package org.jkiss.dbeaver.registry;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.DBPDriver;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.preferences.DBPPreferenceStore;
import org.jkiss.dbeaver.model.secret.DBSSecretController;
import org.jkiss.dbeaver.runtime.DBWorkbench;

public class DataSourceDescriptor implements DBPDataSourceContainer {

    private final String id;
    private String name;
    private final DBPConnectionConfiguration configuration = new DBPConnectionConfiguration();

    /**
     * This stub ignores the registry argument, unlike the platform's descriptor, which keeps the
     * registry it belongs to.
     */
    public DataSourceDescriptor(DataSourceRegistry registry, String id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public DBPPreferenceStore getPreferenceStore() {
        return DBWorkbench.getPlatform().getPreferenceStore();
    }

    @Override
    public DBPDriver getDriver() {
        // A fixed driver in this stub, unlike the platform, which returns the data source's
        // configured driver.
        return () -> "generic";
    }

    @Override
    public DBPConnectionConfiguration getConnectionConfiguration() {
        return configuration;
    }

    @Override
    public void resolveSecrets(DBSSecretController secretController) throws DBException {
        configuration.setUserName(secretController.getPrivateSecretValue(id + ".user"));
        configuration.setUserPassword(secretController.getPrivateSecretValue(id + ".password"));
    }

    @Override
    public void persistSecrets(DBSSecretController secretController) throws DBException {
        secretController.setPrivateSecretValue(id + ".user", configuration.getUserName());
        secretController.setPrivateSecretValue(id + ".password", configuration.getUserPassword());
    }
}
