/*
 * Checks that the workbench initializer removes preference pages according to the host.permissions
 * system property. Each test rebuilds a fixed page tree, sets the permissions, runs
 * initializeWorkbenchWindow and then looks pages up by path. The secret managers page needs admin,
 * local clouds needs database-developer, and schema compare needs configuration-manager, which
 * admin plus database-developer does not replace.
 */
package com.renritor.ui;

import static org.junit.jupiter.api.Assertions.*;

import com.renritor.ui.connections.LocalCloudsConfigPage;

import org.eclipse.jface.preference.PreferenceManager;
import org.jkiss.dbeaver.ui.workbench.WorkbenchUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class UICoreWorkbenchInitializerTest {

    static final String CONNECTIONS = "org.jkiss.dbeaver.preferences.main.connections";
    /**
     * A page path is the parent id, a slash and the child id, the form PreferenceManager.find
     * accepts.
     */
    static final String SECRET_MANAGERS = CONNECTIONS + "/com.renritor.preferences.secretManagers";
    static final String LOCAL_CLOUDS = CONNECTIONS + "/" + LocalCloudsConfigPage.PAGE_ID;
    static final String EDITORS = "org.jkiss.dbeaver.preferences.editors";
    static final String SCHEMA_COMPARE = EDITORS + "/com.renritor.ee.scmp.ui.preferencePages.page.schemaCompare";

    /**
     * Builds the pages anew, opens a window for a user with the given permissions and hands back the manager.
     */
    static PreferenceManager openWindow(String permissions) {
        PreferenceManager manager = WorkbenchUtils.getPreferenceManager();
        // Clearing first makes every call start from the same tree, since the initializer removes
        // pages from the shared manager.
        manager.removeAll();
        WorkbenchUtils.addPreferencePage(CONNECTIONS, "Connections", null);
        WorkbenchUtils.addPreferencePage(SECRET_MANAGERS, "Secret managers", null);
        WorkbenchUtils.addPreferencePage(LOCAL_CLOUDS, "Local clouds", LocalCloudsConfigPage.class);
        WorkbenchUtils.addPreferencePage(EDITORS, "Editors", null);
        WorkbenchUtils.addPreferencePage(SCHEMA_COMPARE, "Schema compare", null);
        // Set before the initializer runs, so that its permission checks see these values.
        System.setProperty("host.permissions", permissions);
        new UICoreWorkbenchInitializer().initializeWorkbenchWindow(null);
        return manager;
    }

    @AfterEach
    void clearPermissions() {
        System.clearProperty("host.permissions");
    }

    @Test
    void secretManagersPageNeedsAdmin() {
        assertNull(openWindow("database-developer").find(SECRET_MANAGERS));
        assertNotNull(openWindow("admin,database-developer").find(SECRET_MANAGERS));
    }

    @Test
    void localCloudsPageNeedsDatabaseDeveloper() {
        assertNull(openWindow("admin").find(LOCAL_CLOUDS));
        assertNotNull(openWindow("database-developer").find(LOCAL_CLOUDS));
    }

    @Test
    void schemaComparePageNeedsConfigurationManager() {
        assertNull(openWindow("admin,database-developer").find(SCHEMA_COMPARE));
        assertNotNull(openWindow("configuration-manager").find(SCHEMA_COMPARE));
    }
}
