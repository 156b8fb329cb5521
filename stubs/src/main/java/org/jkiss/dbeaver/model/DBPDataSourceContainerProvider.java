// Stand-in for the host platform: something that belongs to a data source container.
package org.jkiss.dbeaver.model;

public interface DBPDataSourceContainerProvider {

    DBPDataSourceContainer getDataSourceContainer();
}
