// Stand-in for the host platform: an association (foreign key) from one entity to another.
package org.jkiss.dbeaver.model.struct;

public interface DBSEntityAssociation {

    DBSEntity getAssociatedEntity();
}
