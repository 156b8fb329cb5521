// Stand-in for the host platform: the driver of a data source.
package org.jkiss.dbeaver.model;

public interface DBPDriver {

    String getId();
}
