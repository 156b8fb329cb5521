// Stand-in for the host platform: a project of the workspace.
package org.jkiss.dbeaver.model.app;

import org.jkiss.dbeaver.DBException;

public interface DBPProject {

    String getId();

    String getName();

    Object getProjectProperty(String name);

    void setProjectProperty(String name, Object value);

    boolean isEncryptedProject();

    boolean isUseSecretStorage();

    void ensureOpen() throws DBException;

    DBPDataSourceRegistry getDataSourceRegistry();
}
