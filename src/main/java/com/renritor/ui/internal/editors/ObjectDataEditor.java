/*
 * Opens the standard database data view for an object, activates the part, and then titles it.
 * Hierarchical collections use their path, and other objects are treated as data containers and
 * use their name. The tab always gets a tree-table icon.
 */
package com.renritor.ui.internal.editors;

import com.renritor.model.document.data.DBCCollectionHierarchical;

import org.eclipse.swt.widgets.Composite;
import org.jkiss.dbeaver.model.DBIcon;
import org.jkiss.dbeaver.model.struct.DBSDataContainer;
import org.jkiss.dbeaver.ui.DBeaverIcons;
import org.jkiss.dbeaver.ui.editors.data.DatabaseDataEditor;

public class ObjectDataEditor extends DatabaseDataEditor {

    @Override
    public void createPartControl(Composite parent) {
        super.createPartControl(parent);
        activatePart();
        if (getDatabaseObject() instanceof DBCCollectionHierarchical collection) {
            setPartName(collection.getPath());
        } else {
            // Objects that are not hierarchical collections are cast to DBSDataContainer to get
            // the title.
            setPartName(((DBSDataContainer) getDatabaseObject()).getName());
        }
        setTitleImage(DBeaverIcons.getImage(DBIcon.TREE_TABLE));
    }

}
