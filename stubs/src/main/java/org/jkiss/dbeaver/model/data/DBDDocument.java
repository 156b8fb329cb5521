// Stand-in for the host platform: a document value (JSON or XML) of a result set cell.
package org.jkiss.dbeaver.model.data;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBDDocument {

    String PROP_ID = "_id";

    /**
     * A property of the document (its id, its creation time), or null.
     */
    Object getDocumentProperty(String name);

    Object getRootNode();

    void serializeDocument(DBRProgressMonitor monitor, Writer writer) throws IOException, DBException;

    /**
     * Replaces the document with the one the reader gives.
     */
    void updateDocument(DBRProgressMonitor monitor, Reader reader) throws IOException, DBException;
}
