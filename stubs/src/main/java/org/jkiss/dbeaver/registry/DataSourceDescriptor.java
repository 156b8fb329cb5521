// Stand-in for the host platform: a data source of a project (only its type is used here, to name a logger).
package org.jkiss.dbeaver.registry;

public class DataSourceDescriptor {
}
