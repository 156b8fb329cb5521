package com.renritor.model.data.hints;

import org.jkiss.dbeaver.model.struct.DBSEntityAssociation;

/**
 * Value hint of a column that refers to another collection: its values are shown with the description columns of
 * the referenced entity (the dictionary).
 */
public class ValueHintForeignKey {

    private final DBSEntityAssociation association;

    public ValueHintForeignKey(DBSEntityAssociation association) {
        this.association = association;
    }

    public DBSEntityAssociation getAssociation() {
        return association;
    }
}
