// Stand-in for the host platform: a section the plug-in adds to the connection editor of a data source.
package org.jkiss.dbeaver.ui;

import org.eclipse.swt.widgets.Composite;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;

public interface UIServiceConnectionEditor {

    void createControl(Composite parent, DBPDataSourceContainer object, Runnable propertyChangeListener);

    void loadSettings(DBPDataSourceContainer dataSourceContainer);

    void saveSettings(DBPDataSourceContainer dataSourceContainer);

    void resetSettings(DBPDataSourceContainer dataSourceContainer);
}
