// Stand-in for the host platform: a section the plug-in adds to the connection editor of a data source.
package org.jkiss.dbeaver.ui;

import org.jkiss.dbeaver.model.DBPDataSourceContainer;

public interface UIServiceConnectionEditor extends IObjectPropertyConfigurator<DBPDataSourceContainer, DBPDataSourceContainer> {
}
