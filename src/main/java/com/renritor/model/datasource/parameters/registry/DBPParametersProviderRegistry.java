/*
 * Keeps two fixed secret providers and the list of their configurations, mirrored in a JSON file
 * in the workspace metadata folder. The single instance reads the file when first asked for. Each
 * add, update or delete changes the list in memory and then writes the whole list back. Every
 * stored object carries its provider's ID, which on load picks the class the JSON is read into. A
 * failed load records its error, and lookups, updates and deletes then throw until a reload
 * succeeds.
 */
package com.renritor.model.datasource.parameters.registry;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renritor.model.cyberark.CyberArkParametersProviderConfiguration;
import com.renritor.model.datasource.parameters.DBPParametersConfiguration;
import com.renritor.model.datasource.parameters.DBPParametersProvider;
import com.renritor.model.vault.VaultParametersProviderConfiguration;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.runtime.DBWorkbench;

/**
 * The secret parameters providers and their configurations. The configurations are kept in
 * secret-configurations.json in the workspace's metadata folder, each with its provider's ID.
 */
public class DBPParametersProviderRegistry {

    private static final Log log = Log.getLog(DBPParametersProviderRegistry.class);
    private static final String PROVIDER_ATTR = "provider";

    /**
     * Made lazily under the class lock in getInstance, so the file is read once unless a reload is
     * asked for.
     */
    private static DBPParametersProviderRegistry instance;

    /**
     * Fixed at construction; getAllDescriptors returns it in this order.
     */
    private final List<DBPParametersProviderDescriptor> descriptors = List.of(
        new DBPParametersProviderDescriptor(VaultParametersProviderConfiguration.PROVIDER_ID, "HashiCorp Vault",
            new DBPParametersProvider(VaultParametersProviderConfiguration::new)),
        new DBPParametersProviderDescriptor(CyberArkParametersProviderConfiguration.PROVIDER_ID, "CyberArk",
            new DBPParametersProvider(CyberArkParametersProviderConfiguration::new)));
    private final List<DBPParametersConfiguration> configurations = new ArrayList<>();
    private final Gson gson = new GsonBuilder().setPrettyPrinting().create();
    private final Path file;
    /**
     * Set when the last load failed and cleared at the start of each load.
     */
    private Exception loadError;

    private DBPParametersProviderRegistry() {
        file = DBWorkbench.getPlatform().getWorkspace().getMetadataFolder().resolve("secret-configurations.json");
        loadConfigurations();
    }

    public static synchronized DBPParametersProviderRegistry getInstance() {
        if (instance == null) {
            instance = new DBPParametersProviderRegistry();
        }
        return instance;
    }

    public List<DBPParametersProviderDescriptor> getAllDescriptors() {
        return descriptors;
    }

    public DBPParametersProviderDescriptor getProviderOrNull(String id) {
        return descriptors.stream().filter(d -> d.getId().equals(id)).findFirst().orElse(null);
    }

    public DBPParametersProviderDescriptor getProviderDescriptor(String id) throws DBException {
        DBPParametersProviderDescriptor descriptor = getProviderOrNull(id);
        if (descriptor == null) {
            throw new DBException("Secret provider '" + id + "' not found");
        }
        return descriptor;
    }

    /**
     * @param reload read the configurations from the file again first
     */
    public List<DBPParametersConfiguration> getAllConfigurations(boolean reload) {
        if (reload) {
            loadConfigurations();
        }
        // The list is copied, so callers cannot add or remove entries, but the configuration
        // objects are shared with the registry.
        return new ArrayList<>(configurations);
    }

    public DBPParametersConfiguration getProviderConfiguration(String id) throws DBCException {
        if (loadError != null) {
            throw new DBCException("Secret configurations could not be read from " + file, loadError);
        }
        // Returns null when no configuration has the ID.
        return configurations.stream().filter(c -> c.getConfigurationId().equals(id)).findFirst().orElse(null);
    }

    public void addOrUpdateConfiguration(DBPParametersConfiguration configuration) throws DBException {
        // This lookup throws while loadError is set, so nothing is saved over a file that could
        // not be read.
        DBPParametersConfiguration old = getProviderConfiguration(configuration.getConfigurationId());
        if (old == null) {
            configurations.add(configuration);
        } else {
            // A replacement keeps the old entry's place in the list, and a new ID is appended.
            configurations.set(configurations.indexOf(old), configuration);
        }
        // The list changes before the write, so a failed write leaves the change in memory until
        // the next reload.
        saveConfigurations();
    }

    public void deleteConfiguration(String id) throws DBException {
        // An unknown ID removes nothing, but the file is still written.
        configurations.remove(getProviderConfiguration(id));
        saveConfigurations();
    }

    private void loadConfigurations() {
        configurations.clear();
        loadError = null;
        // No file means no configurations and no error.
        if (!Files.exists(file)) {
            return;
        }
        try {
            for (JsonElement element : JsonParser.parseString(Files.readString(file)).getAsJsonArray()) {
                JsonObject object = element.getAsJsonObject();
                // A missing provider attribute throws a runtime exception, and an unknown ID
                // throws DBException. Both stop the loop, so entries read before the bad one stay
                // in the list.
                DBPParametersProviderDescriptor provider = getProviderDescriptor(object.get(PROVIDER_ATTR).getAsString());
                // The default configuration is made only to learn the provider's class. Gson then
                // fills a new object of that class from the JSON fields.
                configurations.add(gson.fromJson(object, provider.getInstance().createDefaultConfiguration().getClass()));
            }
        } catch (IOException | DBException | RuntimeException e) {
            log.error("Cannot read secret configurations from " + file, e);
            loadError = e;
        }
    }

    private void saveConfigurations() throws DBException {
        JsonArray array = new JsonArray();
        for (DBPParametersConfiguration configuration : configurations) {
            JsonObject object = gson.toJsonTree(configuration).getAsJsonObject();
            // The provider ID is stored next to the fields so that loading can pick the class.
            object.addProperty(PROVIDER_ATTR, configuration.getProviderId());
            array.add(object);
        }
        try {
            // The whole file is rewritten each time.
            Files.writeString(file, gson.toJson(array));
        } catch (IOException e) {
            throw new DBException("Cannot save secret configurations to " + file, e);
        }
    }
}
