// Stand-in for the host platform: the global settings of the workspace, kept in a file of its .metadata folder.
package org.jkiss.dbeaver.registry.settings;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.jkiss.dbeaver.model.impl.preferences.FilePreferenceStore;
import org.jkiss.dbeaver.runtime.DBWorkbench;

public class GlobalSettings {

    private static GlobalSettings instance;

    private final FilePreferenceStore store = new FilePreferenceStore(
        DBWorkbench.getPlatform().getWorkspace().getMetadataFolder().resolve("global-settings.properties"));

    public static synchronized GlobalSettings getInstance() {
        if (instance == null) {
            instance = new GlobalSettings();
        }
        return instance;
    }

    public String getGlobalProperty(String name) {
        return store.contains(name) ? store.getString(name) : null;
    }

    public void setGlobalProperty(String name, String value) {
        store.setValue(name, value);
        try {
            store.save();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
