// Stand-in for the host platform: the input of an editor of a database object.
package org.jkiss.dbeaver.ui.editors;

import java.util.Collection;

import org.eclipse.swt.graphics.Color;
import org.eclipse.ui.IEditorInput;
import org.jkiss.dbeaver.model.DBPContextProvider;
import org.jkiss.dbeaver.model.navigator.DBNDatabaseNode;
import org.jkiss.dbeaver.model.preferences.DBPPropertySource;
import org.jkiss.dbeaver.model.struct.DBSObject;

public interface IDatabaseEditorInput extends IEditorInput, DBPContextProvider {

    DBNDatabaseNode getNavigatorNode();

    DBSObject getDatabaseObject();

    String getNodePath();

    String getDefaultPageId();

    String getDefaultFolderId();

    Color getConnectionColor();

    DBPPropertySource getPropertySource();

    Collection<String> getAttributeNames();

    Object getAttribute(String name);

    Object setAttribute(String name, Object value);
}
