// Stand-in for the host platform: a document read from a content value; updates are written back to the content.
package org.jkiss.dbeaver.model.impl.data;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.data.DBDContent;
import org.jkiss.dbeaver.model.data.DBDDocument;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * Reads go to the document the subclass builds once from the content; updateDocument also stores
 * the re-serialized text back into the content as UTF-8.
 */
public abstract class DBDDocumentContentProxy implements DBDDocument {

    protected final DBDContent content;
    private final DBDDocument document;

    protected DBDDocumentContentProxy(DBDContent content) throws DBException {
        this.content = content;
        this.document = createDocumentFromContent(content);
    }

    protected abstract DBDDocument createDocumentFromContent(DBDContent content) throws DBException;

    @Override
    public Object getDocumentProperty(String name) {
        return document.getDocumentProperty(name);
    }

    @Override
    public Object getRootNode() {
        return document.getRootNode();
    }

    @Override
    public void serializeDocument(DBRProgressMonitor monitor, Writer writer) throws IOException, DBException {
        document.serializeDocument(monitor, writer);
    }

    @Override
    public void updateDocument(DBRProgressMonitor monitor, Reader reader) throws IOException, DBException {
        document.updateDocument(monitor, reader);
        StringWriter buf = new StringWriter();
        document.serializeDocument(monitor, buf);
        byte[] data = buf.toString().getBytes(StandardCharsets.UTF_8);
        content.updateContents(monitor, () -> new ByteArrayInputStream(data));
    }
}
