/*
 * Keeps a project's secrets as string values in the Equinox secure storage, in one node per
 * project under a fixed parent path, found by project ID. Reads give null for a secret that was
 * never stored, each write or removal is flushed at once, and clearing removes the whole project
 * node. Storage and I/O errors come back as DBException.
 */
package com.renritor.model.app;

import java.io.IOException;

import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.equinox.security.storage.StorageException;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.secret.DBSSecretBrowser;
import org.jkiss.dbeaver.model.secret.DBSSecretController;

/**
 * Secrets of a project in the Equinox secure storage, one node per project.
 */
public class SecureStorageSecretController implements DBSSecretController, DBSSecretBrowser {

    private static final String PROJECTS_NODE = "renritor/projects";

    private final String projectId;

    public SecureStorageSecretController(String projectId) {
        this.projectId = projectId;
    }

    private ISecurePreferences getNode(String id) {
        // The default storage is looked up on each call, and node(...) creates a node that does
        // not exist yet, so the first write for a project makes its node.
        return SecurePreferencesFactory.getDefault().node(PROJECTS_NODE).node(id);
    }

    @Override
    public String getPrivateSecretValue(String secretId) throws DBException {
        try {
            return getNode(projectId).get(secretId, null);
        } catch (StorageException e) {
            throw new DBException("Cannot read secret " + secretId, e);
        }
    }

    @Override
    public void setPrivateSecretValue(String secretId, String value) throws DBException {
        ISecurePreferences node = getNode(projectId);
        try {
            if (value == null) {
                node.remove(secretId);
            } else {
                // The third argument asks the secure storage to encrypt the value.
                node.put(secretId, value, true);
            }
            // Flushing after each change saves it to the storage's backing store, not only to
            // memory.
            node.flush();
        } catch (StorageException | IOException e) {
            throw new DBException("Cannot save secret " + secretId, e);
        }
    }

    @Override
    public void clearAllSecrets(String projectId) throws DBException {
        // The node is chosen by the ID passed in, not the one given at construction, so this can
        // clear any project's secrets.
        getNode(projectId).removeNode();
        try {
            SecurePreferencesFactory.getDefault().flush();
        } catch (IOException e) {
            throw new DBException("Cannot save the secure storage", e);
        }
    }
}
