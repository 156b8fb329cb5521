package com.renritor.ee.runtime.core;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

/**
 * The product's preferences, kept in the configuration area of the workspace.
 */
public class DBeaverEnterprisePreferences {

    public static final String PLUGIN_ID = "com.renritor.ee.runtime.core";
    public static final String SECURE_PASSWORD_STORAGE = "security.secure.password.storage";

    public static IEclipsePreferences getPreferences() {
        return ConfigurationScope.INSTANCE.getNode(PLUGIN_ID);
    }

    /**
     * Tells whether database credentials are kept in secure storage.
     */
    public static boolean useSecurePreferences() {
        return getPreferences().getBoolean(SECURE_PASSWORD_STORAGE, false);
    }
}
