// Stand-in for the host platform: a store of secret values (credentials) of a project.
package org.jkiss.dbeaver.model.secret;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.impl.app.BaseProjectImpl;

public interface DBSSecretController {

    String getPrivateSecretValue(String secretId) throws DBException;

    /**
     * Stores the value at once; null removes it.
     */
    void setPrivateSecretValue(String secretId, String value) throws DBException;

    static DBSSecretController getProjectSecretController(DBPProject project) throws DBException {
        if (project instanceof BaseProjectImpl baseProject) {
            return baseProject.getSecretController();
        }
        throw new DBException("Project '" + project.getName() + "' has no secret controller");
    }
}
