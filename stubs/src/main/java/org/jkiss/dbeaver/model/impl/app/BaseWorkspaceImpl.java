// Stand-in for the host platform: the workspace: a folder with a .metadata folder and one folder per project. Its
// projects are the program's own project class; a default project is made on first use.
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
import com.renritor.model.app.ProjectAdvancedImpl;
import org.eclipse.core.resources.IProject;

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

    public Path getMetadataFolder() {
        return folder.resolve(".metadata");
    }

    public List<? extends DBPProject> getProjects() {
        if (projects.isEmpty()) {
            createProject("General");
        }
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

    public DBPProject getProject(IProject project) {
        return getProjects().stream().filter(p -> p.getName().equals(project.getName())).findFirst().orElse(null);
    }

    public DBPProject createProject(String name) {
        DBPProject project = new ProjectAdvancedImpl(folder.resolve(name));
        projects.add(project);
        return project;
    }
}
