// Stand-in for the host platform: a navigator node of a database object (the stand-in has no navigator).
package org.jkiss.dbeaver.model.navigator;

public interface DBNDatabaseNode {
}
