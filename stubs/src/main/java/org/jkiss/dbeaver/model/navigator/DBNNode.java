// Stand-in for the host platform: a node of the navigator tree.
package org.jkiss.dbeaver.model.navigator;

import org.jkiss.dbeaver.model.app.DBPProject;

public abstract class DBNNode {

    public abstract DBPProject getOwnerProject();
}
