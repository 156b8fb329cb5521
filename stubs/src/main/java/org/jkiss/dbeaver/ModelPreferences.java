// Stand-in for the host platform: the model's preferences (kept in the platform's preference store).
package org.jkiss.dbeaver;

import org.jkiss.dbeaver.model.preferences.DBPPreferenceStore;
import org.jkiss.dbeaver.runtime.DBWorkbench;

public class ModelPreferences {

    public static DBPPreferenceStore getPreferences() {
        return DBWorkbench.getPlatform().getPreferenceStore();
    }
}
