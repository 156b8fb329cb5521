// Stand-in for the host platform: the workspace: a folder with a .metadata folder and one folder per project.
package org.jkiss.dbeaver.model.impl.app;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.auth.SMSession;

public class BaseWorkspaceImpl {

    private static final String WORKSPACE_INFO_FILE = "workspace-info.properties";

    private final Path folder;
    private final List<DBPProject> projects = new ArrayList<>();
    private final SMSession workspaceSession = new SMSession() { };

    public BaseWorkspaceImpl(Path folder) {
        this.folder = folder;
        try {
            Files.createDirectories(getMetadataFolder());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public Path getAbsolutePath() {
        return folder;
    }

    public Path getMetadataFolder() {
        return folder.resolve(".metadata");
    }

    public List<? extends DBPProject> getProjects() {
        return projects;
    }

    /**
     * The stand-in user's permissions are the comma-separated list of -Dhost.permissions; without it, every one.
     */
    public boolean hasRealmPermission(String permission) {
        String granted = System.getProperty("host.permissions");
        return granted == null || Arrays.asList(granted.split(",")).contains(permission);
    }

    /**
     * Secret providers are on unless -Dhost.secretProviders=false.
     */
    public boolean isEnabledSecretProviders() {
        return !"false".equals(System.getProperty("host.secretProviders"));
    }

    public SMSession getWorkspaceSession() {
        return workspaceSession;
    }

    /**
     * The workspace information kept in the metadata folder; empty when there is none yet.
     */
    public static Properties readWorkspaceInfo(Path metadataFolder) {
        Properties props = new Properties();
        Path file = metadataFolder.resolve(WORKSPACE_INFO_FILE);
        if (Files.exists(file)) {
            try (InputStream in = Files.newInputStream(file)) {
                props.load(in);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return props;
    }

    public static void writeWorkspaceInfo(Path metadataFolder, Properties props) {
        try (OutputStream out = Files.newOutputStream(metadataFolder.resolve(WORKSPACE_INFO_FILE))) {
            props.store(out, null);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
