// Stand-in for the host platform: the data source registry of a project, kept in the project's configuration file
// (JSON) with the secrets in the project's secret controller. Each data source is saved with its class, so a subclass
// keeps its own fields.
package org.jkiss.dbeaver.registry;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.app.DBPDataSourceRegistry;
import org.jkiss.dbeaver.model.impl.app.BaseProjectImpl;
import org.jkiss.dbeaver.model.secret.DBSSecretController;

public class DataSourceRegistry implements DBPDataSourceRegistry {

    private static final Log log = Log.getLog(DataSourceRegistry.class);
    public static final String CONFIG_FILE = "data-sources.json";
    private static final String CLASS_ATTR = "class";
    private static final Gson gson = new GsonBuilder().setPrettyPrinting().create();

    private final BaseProjectImpl project;
    private final List<DataSourceDescriptor> dataSources = new ArrayList<>();
    private Throwable lastError;
    private boolean loadFailed;

    public DataSourceRegistry(BaseProjectImpl project) {
        this.project = project;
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
        loadFailed = false;
        try {
            String config = project.readConfigFile(CONFIG_FILE);
            if (config != null) {
                for (JsonElement element : JsonParser.parseString(config).getAsJsonArray()) {
                    dataSources.add(gson.fromJson(element, descriptorClass(element.getAsJsonObject())));
                }
            }
            resolveSecrets(DBSSecretController.getProjectSecretController(project));
        } catch (DBException | JsonParseException e) {
            log.debug("Error loading the configuration of project '" + project.getName() + "'", e);
            lastError = e;
            loadFailed = true;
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

    /**
     * Writes nothing while the last load failed: a registry that could not read its file has nothing to save.
     */
    @Override
    public void flushConfig() {
        if (loadFailed) {
            log.debug("The configuration of project '" + project.getName() + "' was not loaded and is not saved");
            return;
        }
        try {
            project.writeConfigFile(CONFIG_FILE, gson.toJson(toJson()));
            persistSecrets(DBSSecretController.getProjectSecretController(project));
        } catch (DBException e) {
            log.error("Error saving the configuration of project '" + project.getName() + "'", e);
            lastError = e;
        }
    }

    private JsonArray toJson() {
        JsonArray array = new JsonArray();
        for (DataSourceDescriptor dataSource : dataSources) {
            JsonObject object = gson.toJsonTree(dataSource).getAsJsonObject();
            object.addProperty(CLASS_ATTR, dataSource.getClass().getName());
            array.add(object);
        }
        return array;
    }

    private static Class<? extends DataSourceDescriptor> descriptorClass(JsonObject object) {
        JsonElement name = object.get(CLASS_ATTR);
        try {
            return name == null ? DataSourceDescriptor.class : Class.forName(name.getAsString()).asSubclass(DataSourceDescriptor.class);
        } catch (ClassNotFoundException | ClassCastException e) {
            throw new JsonParseException("Unknown data source class " + name, e);
        }
    }
}
