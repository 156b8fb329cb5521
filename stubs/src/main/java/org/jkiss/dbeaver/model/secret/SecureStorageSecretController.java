// Stand-in for the host platform: project secrets in Equinox secure storage, one node per project.
package org.jkiss.dbeaver.model.secret;

import java.io.IOException;

import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.jkiss.dbeaver.DBException;

public class SecureStorageSecretController implements DBSSecretController, DBSSecretBrowser {

    @Override
    public void clearAllSecrets(String projectId) throws DBException {
        ISecurePreferences root = SecurePreferencesFactory.getDefault();
        String path = "projects/" + projectId;
        if (root.nodeExists(path)) {
            root.node(path).removeNode();
            try {
                root.flush();
            } catch (IOException e) {
                throw new DBException("Cannot clear secrets of project " + projectId, e);
            }
        }
    }
}
