// Stand-in for the host platform: a data source (a connected database of a driver).
package org.jkiss.dbeaver.model;

public interface DBPDataSource {
}
