package com.renritor.model.document.data;

import org.jkiss.dbeaver.model.struct.DBSEntity;

/**
 * A collection that lives inside a document: its path names the documents and members above it.
 */
public interface DBCCollectionHierarchical extends DBSEntity {

    String getPath();
}
