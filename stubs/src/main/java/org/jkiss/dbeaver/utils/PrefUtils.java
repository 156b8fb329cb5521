// Stand-in for the host platform: preference helpers.
package org.jkiss.dbeaver.utils;

import java.io.IOException;

import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.preferences.DBPPreferenceStore;

public class PrefUtils {

    private static final Log log = Log.getLog(PrefUtils.class);

    public static void savePreferenceStore(DBPPreferenceStore store) {
        try {
            store.save();
        } catch (IOException e) {
            log.error("Cannot save preferences", e);
        }
    }
}
