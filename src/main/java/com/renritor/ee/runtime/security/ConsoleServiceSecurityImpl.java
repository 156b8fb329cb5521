package com.renritor.ee.runtime.security;

import com.renritor.model.DBPProjectAdvanced;

import java.io.BufferedReader;
import java.io.Console;
import java.io.IOException;
import java.io.InputStreamReader;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.app.DBPDataSourceRegistry;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.impl.app.BaseProjectImpl;
import org.jkiss.dbeaver.model.impl.app.DefaultValueEncryptor;
import org.jkiss.dbeaver.model.secret.DBSSecretBrowser;
import org.jkiss.dbeaver.model.secret.DBSSecretController;
import org.jkiss.dbeaver.registry.DataSourceRegistry;
import org.jkiss.dbeaver.runtime.ui.UIServiceSecurity;

/**
 * Security service for a run without a UI: prompts are asked on the console.
 */
public class ConsoleServiceSecurityImpl implements UIServiceSecurity {

    private BufferedReader stdin;

    @Override
    public String askForPassword(String title, String message, String defPassword, boolean emptyPasswordAllowed) {
        String password = readPassword(title + (message == null ? "" : " (" + message + ")") + ": ");
        if (password != null && password.isEmpty()) {
            return emptyPasswordAllowed ? password : defPassword;
        }
        return password;
    }

    @Override
    public String askForPassword(DBPProject project, String title, String message, String defPassword, boolean emptyPasswordAllowed) {
        return askForPassword(title + " [" + project.getName() + "]", message, defPassword, emptyPasswordAllowed);
    }

    @Override
    public String askForNewPassword(String title, String defPassword) {
        String password = readPassword(title + ": ");
        if (password == null || !password.equals(readPassword("Confirm password: "))) {
            return null;
        }
        return password;
    }

    @Override
    public String askForPasswordChange(String title, String currentPassword) {
        return askForNewPassword(title, currentPassword);
    }

    @Override
    public boolean validatePassword(DBPProject project, String title, String message, boolean forceEncryption) {
        if (!(project instanceof DBPProjectAdvanced advanced)) {
            return false;
        }
        if (!advanced.isProjectPasswordUsed()) {
            return !forceEncryption;
        }
        String password = askForPassword(title, message, null, false);
        return password != null && advanced.isValidSecretKey(DefaultValueEncryptor.makeSecretKeyFromPassword(password));
    }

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

    private String readPassword(String prompt) {
        Console console = System.console();
        if (console != null) {
            char[] password = console.readPassword("%s", prompt);
            return password == null ? null : new String(password);
        }
        System.out.print(prompt);
        System.out.flush();
        try {
            if (stdin == null) {
                stdin = new BufferedReader(new InputStreamReader(System.in));
            }
            return stdin.readLine();
        } catch (IOException e) {
            return null;
        }
    }
}
