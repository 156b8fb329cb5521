/*
 * Lets a document list, create and delete the collections nested in it, where T is the entity type
 * of those child collections. Children are created and deleted by name alone.
 */
package com.renritor.model.document.data;

import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.data.DBDDocument;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSEntity;

/**
 * A document that holds collections of documents (sub-collections) under its own members.
 */
public interface DBCDocumentHierarchical<T extends DBSEntity> extends DBDDocument {

    List<T> listChildrenEntities(DBRProgressMonitor monitor) throws DBException;

    void createChildEntity(String name, DBRProgressMonitor monitor) throws DBCException;

    /**
     * Failures to create or delete are reported as DBCException, while listing may throw any
     * DBException.
     */
    void deleteChildEntity(String name, DBRProgressMonitor monitor) throws DBCException;
}
