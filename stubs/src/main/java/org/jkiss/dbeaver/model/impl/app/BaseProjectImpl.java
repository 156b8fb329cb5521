// Stand-in for the host platform: a project of the workspace: a folder whose .config folder holds the project
// properties, the data source configuration and the project's own secrets (always encrypted with the project key).
package org.jkiss.dbeaver.model.impl.app;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.crypto.SecretKey;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.eclipse.core.resources.IProject;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.app.DBPDataSourceRegistry;
import org.jkiss.dbeaver.model.rcp.RCPProject;
import org.jkiss.dbeaver.model.secret.DBSSecretBrowser;
import org.jkiss.dbeaver.model.secret.DBSSecretController;
import org.jkiss.dbeaver.registry.DataSourceRegistry;
import org.jkiss.utils.CommonUtils;

public class BaseProjectImpl implements RCPProject {

    private static final String SETTINGS_FILE = "project-settings.properties";
    private static final String SECRETS_FILE = "credentials-config.dat";
    private static final String PROP_CONFIG_ENCRYPTED = "configEncrypted";

    private final Path folder;
    private final Properties properties = new Properties();
    private final IProject eclipseProject;
    private final ProjectSecretStore secretStore = new ProjectSecretStore();
    private boolean open;
    private DataSourceRegistry dataSourceRegistry;

    public BaseProjectImpl(Path folder) {
        this.folder = folder;
        String name = getName();
        // The host's Eclipse project: only its name is asked for outside a running workbench.
        this.eclipseProject = (IProject) Proxy.newProxyInstance(IProject.class.getClassLoader(), new Class<?>[]{IProject.class},
            (proxy, method, args) -> switch (method.getName()) {
                case "getName" -> name;
                // Two proxies are equal only when they are the same object, so two projects made
                // for the same folder give unequal Eclipse projects in this stub, whereas Eclipse
                // resources are equal when their type and full path match.
                case "equals" -> proxy == args[0];
                case "hashCode" -> System.identityHashCode(proxy);
                case "toString" -> "P/" + name;
                // getAdapter always gives null in this stub and every other IProject method throws
                // UnsupportedOperationException, where an Eclipse workspace project answers them
                // and can give adapters through the platform's adapter manager.
                case "getAdapter" -> null;
                default -> throw new UnsupportedOperationException(method.getName());
            });
    }

    public Path getConfigFolder() {
        return folder.resolve(".config");
    }

    @Override
    public String getId() {
        return getName();
    }

    @Override
    public String getName() {
        return folder.getFileName().toString();
    }

    @Override
    public String getDisplayName() {
        return getName();
    }

    @Override
    public IProject getEclipseProject() {
        return eclipseProject;
    }

    @Override
    public void ensureOpen() {
        if (open) {
            return;
        }
        try {
            Files.createDirectories(getConfigFolder());
            Path settings = getConfigFolder().resolve(SETTINGS_FILE);
            if (Files.exists(settings)) {
                try (Reader reader = Files.newBufferedReader(settings)) {
                    properties.load(reader);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        open = true;
    }

    @Override
    public Object getProjectProperty(String name) {
        ensureOpen();
        return properties.getProperty(name);
    }

    @Override
    public void setProjectProperty(String name, Object value) {
        ensureOpen();
        if (value == null) {
            properties.remove(name);
        } else {
            properties.setProperty(name, value.toString());
        }
        try (Writer writer = Files.newBufferedWriter(getConfigFolder().resolve(SETTINGS_FILE))) {
            properties.store(writer, null);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public boolean isEncryptedProject() {
        return CommonUtils.toBoolean(getProjectProperty("secureProject"));
    }

    @Override
    public boolean isUseSecretStorage() {
        return false;
    }

    /**
     * Made and loaded on first use.
     */
    @Override
    public DBPDataSourceRegistry getDataSourceRegistry() {
        ensureOpen();
        if (dataSourceRegistry == null) {
            dataSourceRegistry = new DataSourceRegistry(this);
            dataSourceRegistry.refreshConfig();
        }
        return dataSourceRegistry;
    }

    public DBSSecretController getSecretController() throws DBException {
        return secretStore;
    }

    /**
     * The key of the project's secrets and of its configuration when that is encrypted.
     */
    protected SecretKey getSecretKey() throws DBException {
        return DefaultValueEncryptor.getLocalSecretKey();
    }

    /**
     * Before the project key changes: reads the secrets with the old key, or starts with none when they cannot be read.
     */
    protected void loadSecrets(boolean readable) {
        try {
            if (readable) {
                secretStore.getSecrets();
                return;
            }
        } catch (DBException e) {
            // unreadable: dropped below
        }
        secretStore.secrets = new HashMap<>();
    }

    /**
     * The text of a configuration file, or null when there is none. It is read as it was last written: a change of
     * the encryption takes effect on the next write.
     */
    public String readConfigFile(String fileName) throws DBException {
        byte[] data = readFile(fileName, CommonUtils.toBoolean(getProjectProperty(PROP_CONFIG_ENCRYPTED)));
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    public void writeConfigFile(String fileName, String text) throws DBException {
        writeFile(fileName, text.getBytes(StandardCharsets.UTF_8), isEncryptedProject());
        setProjectProperty(PROP_CONFIG_ENCRYPTED, isEncryptedProject());
    }

    private byte[] readFile(String fileName, boolean encrypted) throws DBException {
        Path file = getConfigFolder().resolve(fileName);
        try {
            if (!Files.exists(file)) {
                return null;
            }
            byte[] data = Files.readAllBytes(file);
            return encrypted ? new DefaultValueEncryptor(getSecretKey()).decryptValue(data) : data;
        } catch (IOException e) {
            throw new DBException("Cannot read " + file, e);
        }
    }

    private void writeFile(String fileName, byte[] data, boolean encrypted) throws DBException {
        Path file = getConfigFolder().resolve(fileName);
        try {
            Files.write(file, encrypted ? new DefaultValueEncryptor(getSecretKey()).encryptValue(data) : data);
        } catch (IOException e) {
            throw new DBException("Cannot write " + file, e);
        }
    }

    /**
     * The project's own secrets: read once with the key of that moment, written with the current key.
     */
    private class ProjectSecretStore implements DBSSecretController, DBSSecretBrowser {

        private Map<String, String> secrets;

        private Map<String, String> getSecrets() throws DBException {
            if (secrets == null) {
                byte[] data = readFile(SECRETS_FILE, true);
                secrets = data == null ? new HashMap<>()
                    : new Gson().fromJson(new String(data, StandardCharsets.UTF_8), new TypeToken<HashMap<String, String>>() {}.getType());
            }
            return secrets;
        }

        @Override
        public String getPrivateSecretValue(String secretId) throws DBException {
            return getSecrets().get(secretId);
        }

        @Override
        public void setPrivateSecretValue(String secretId, String value) throws DBException {
            if (value == null) {
                getSecrets().remove(secretId);
            } else {
                getSecrets().put(secretId, value);
            }
            writeFile(SECRETS_FILE, new Gson().toJson(secrets).getBytes(StandardCharsets.UTF_8), true);
        }

        @Override
        public void clearAllSecrets(String projectId) throws DBException {
            secrets = new HashMap<>();
            writeFile(SECRETS_FILE, "{}".getBytes(StandardCharsets.UTF_8), true);
        }
    }
}
