// Stand-in for the host platform: a connection (data source) with its own preferences.
package org.jkiss.dbeaver.model;

import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.preferences.DBPPreferenceStore;

public interface DBPDataSourceContainer {

    DBPPreferenceStore getPreferenceStore();

    DBPConnectionConfiguration getConnectionConfiguration();

    DBPDriver getDriver();
}
