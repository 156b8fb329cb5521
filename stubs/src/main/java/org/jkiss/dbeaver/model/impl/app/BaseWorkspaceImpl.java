// Stand-in for the host platform: the workspace: a folder with a .metadata folder and one folder per project. Its
// projects are the program's own project class; a default project is made on first use.
package org.jkiss.dbeaver.model.impl.app;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.renritor.model.app.ProjectAdvancedImpl;

import org.eclipse.core.resources.IProject;
import org.jkiss.dbeaver.model.app.DBPProject;

public class BaseWorkspaceImpl {

    private final Path folder;
    private final List<DBPProject> projects = new ArrayList<>();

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
        if (projects.isEmpty()) {
            createProject("General");
        }
        return projects;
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
