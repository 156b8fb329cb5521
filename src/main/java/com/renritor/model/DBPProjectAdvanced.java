package com.renritor.model;

import javax.crypto.SecretKey;

import org.jkiss.dbeaver.model.app.DBPProject;

/**
 * A project that can be protected by a password.
 */
public interface DBPProjectAdvanced extends DBPProject {

    /**
     * Sets the project password; null removes it.
     */
    void setProjectPassword(String password);

    boolean isProjectPasswordUsed();

    /**
     * Tells whether the key is the one made from the project password.
     */
    boolean isValidSecretKey(SecretKey key);
}
