// Stand-in for the host platform: a project's data source registry.
package org.jkiss.dbeaver.model.app;

public interface DBPDataSourceRegistry {

    void refreshConfig();
}
