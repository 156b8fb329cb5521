package com.renritor.ee.runtime.core;

import org.jkiss.dbeaver.runtime.DBWorkbench;

/**
 * Preferences of the program.
 */
public class DBeaverEnterprisePreferences {

    /**
     * Whether credentials are kept in the Equinox secure storage.
     */
    public static boolean useSecurePreferences() {
        return DBWorkbench.getPlatform().getPreferenceStore().getBoolean("security.secure.password.storage");
    }
}
