// Stand-in for the host platform: the data source registry of a project, kept in the project's configuration file
// (JSON) with the secrets in the project's secret controller.
package org.jkiss.dbeaver.registry;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.app.DBPDataSourceRegistry;
import org.jkiss.dbeaver.model.impl.app.BaseProjectImpl;
import org.jkiss.dbeaver.model.secret.DBSSecretController;

public class DataSourceRegistry implements DBPDataSourceRegistry {

    private static final Log log = Log.getLog(DataSourceRegistry.class);
    public static final String CONFIG_FILE = "data-sources.json";
    private static final Gson gson = new GsonBuilder().setPrettyPrinting().create();

    private final BaseProjectImpl project;
    private final List<DataSourceDescriptor> dataSources = new ArrayList<>();
    private Throwable lastError;

    public DataSourceRegistry(BaseProjectImpl project) {
        this.project = project;
    }

    public BaseProjectImpl getProject() {
        return project;
    }

    @Override
    public List<DataSourceDescriptor> getDataSources() {
        return dataSources;
    }

    public void addDataSource(DataSourceDescriptor dataSource) {
        dataSources.add(dataSource);
    }

    @Override
    public Throwable getLastError() {
        return lastError;
    }

    /**
     * Reads the configuration file and the secrets of its data sources. A failure (a wrong key, a cancelled
     * password prompt) is kept as the last error.
     */
    @Override
    public void refreshConfig() {
        dataSources.clear();
        lastError = null;
        try {
            String config = project.readConfigFile(CONFIG_FILE);
            if (config != null) {
                for (DataSourceDescriptor dataSource : gson.fromJson(config, DataSourceDescriptor[].class)) {
                    dataSource.setRegistry(this);
                    dataSources.add(dataSource);
                }
            }
            resolveSecrets(DBSSecretController.getProjectSecretController(project));
        } catch (DBException | JsonParseException e) {
            log.debug("Error loading the configuration of project '" + project.getName() + "'", e);
            lastError = e;
        }
    }

    @Override
    public void resolveSecrets(DBSSecretController secretController) throws DBException {
        for (DataSourceDescriptor dataSource : dataSources) {
            dataSource.resolveSecrets(secretController);
        }
    }

    @Override
    public void persistSecrets(DBSSecretController secretController) throws DBException {
        for (DataSourceDescriptor dataSource : dataSources) {
            dataSource.persistSecrets(secretController);
        }
    }

    @Override
    public void flushConfig() {
        try {
            project.writeConfigFile(CONFIG_FILE, gson.toJson(dataSources));
            persistSecrets(DBSSecretController.getProjectSecretController(project));
        } catch (DBException e) {
            log.error("Error saving the configuration of project '" + project.getName() + "'", e);
            lastError = e;
        }
    }
}
