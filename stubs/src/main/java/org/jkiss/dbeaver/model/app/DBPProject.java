// Stand-in for the host platform: a project of the workspace.
package org.jkiss.dbeaver.model.app;

public interface DBPProject {

    String getId();

    String getName();

    String getDisplayName();

    Object getProjectProperty(String name);

    void setProjectProperty(String name, Object value);

    boolean isEncryptedProject();

    boolean isUseSecretStorage();

    void ensureOpen();

    DBPDataSourceRegistry getDataSourceRegistry();
}
