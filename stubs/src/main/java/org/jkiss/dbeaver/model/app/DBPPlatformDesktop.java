// Stand-in for the host platform: the desktop platform: one workspace folder (-Dhost.workspace, default target/workspace), its preference
// store and the application.
package org.jkiss.dbeaver.model.app;

import java.nio.file.Path;

import org.jkiss.dbeaver.model.impl.app.BaseWorkspaceImpl;
import org.jkiss.dbeaver.model.impl.preferences.FilePreferenceStore;
import org.jkiss.dbeaver.model.preferences.DBPPreferenceStore;
import org.jkiss.dbeaver.runtime.HostRuntime;

public class DBPPlatformDesktop {

    private static DBPPlatformDesktop instance;

    private final BaseWorkspaceImpl workspace;
    private final DBPPreferenceStore preferenceStore;
    private final DBPApplication application = new DBPApplication();

    private DBPPlatformDesktop(Path folder) {
        workspace = new BaseWorkspaceImpl(folder);
        preferenceStore = new FilePreferenceStore(workspace.getMetadataFolder().resolve("platform.prefs"));
    }

    public static synchronized DBPPlatformDesktop getInstance() {
        if (instance == null) {
            instance = new DBPPlatformDesktop(Path.of(System.getProperty("host.workspace", "target/workspace")).toAbsolutePath());
            // The platform runs on the OSGi runtime: preference scopes, secure storage and the extension registry
            HostRuntime.ensureStarted();
        }
        return instance;
    }

    public BaseWorkspaceImpl getWorkspace() {
        return workspace;
    }

    public DBPPreferenceStore getPreferenceStore() {
        return preferenceStore;
    }

    public DBPApplication getApplication() {
        return application;
    }
}
