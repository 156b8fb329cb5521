// Stand-in for the host platform: the controller of a project's secrets; the desktop one keeps them in secure storage.
package org.jkiss.dbeaver.model.secret;

import org.jkiss.dbeaver.model.app.DBPProject;

public interface DBSSecretController {

    static DBSSecretController getProjectSecretController(DBPProject project) {
        return new SecureStorageSecretController();
    }
}
