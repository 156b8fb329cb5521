package com.renritor.ee.runtime.security;

import com.renritor.model.DBPProjectAdvanced;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.app.DBPDataSourceRegistry;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.impl.app.BaseProjectImpl;
import org.jkiss.dbeaver.model.secret.DBSSecretBrowser;
import org.jkiss.dbeaver.model.secret.DBSSecretController;
import org.jkiss.dbeaver.registry.DataSourceRegistry;
import org.jkiss.dbeaver.runtime.ui.UIServiceSecurity;

/**
 * Security service base: the prompts are left to the UI subclass; resetting a project password needs none.
 */
public abstract class ConsoleServiceSecurityImpl implements UIServiceSecurity {

    /**
     * Drops the project password and the secrets it protected; the configuration is written again without them (one
     * that could not be read is lost).
     */
    @Override
    public void resetProjectPassword(DBPProject project) throws DBException {
        if (!(project instanceof DBPProjectAdvanced advanced)) {
            throw new DBException("Project " + project.getName() + " has no password");
        }
        advanced.setProjectPassword(null);
        if (DBSSecretController.getProjectSecretController(project) instanceof DBSSecretBrowser browser) {
            browser.clearAllSecrets(project.getId());
        }
        project.setProjectProperty("useProjectPassword", false);
        DBPDataSourceRegistry registry = project.getDataSourceRegistry();
        if (registry.getLastError() != null && registry.getDataSources().isEmpty() && project instanceof BaseProjectImpl base) {
            // A registry that could not read its configuration writes nothing, so the lost one is replaced here
            base.writeConfigFile(DataSourceRegistry.CONFIG_FILE, "[]");
            registry.refreshConfig();
        } else {
            registry.flushConfig();
        }
    }
}
