// Stand-in for the host platform: a secret controller whose secrets can be listed and removed together.
package org.jkiss.dbeaver.model.secret;

import org.jkiss.dbeaver.DBException;

public interface DBSSecretBrowser {

    void clearAllSecrets(String projectId) throws DBException;
}
