// Stand-in for the host platform: a document database driver over a file. A JSON file holds an array of documents
// (one document a row); an XML file's root element holds the documents (its child elements) as XML contents.
package org.jkiss.dbeaver.ext.docfile;

import java.io.Reader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.data.DBDAttributeBinding;
import org.jkiss.dbeaver.model.data.DBDValueHandler;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.exec.DBCExecutionPurpose;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSDataContainer;
import org.jkiss.dbeaver.ui.controls.resultset.ResultSetModel;
import org.jkiss.utils.xml.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class DocumentFileDataSource implements DBSDataContainer, DBCExecutionContext {

    private final Path file;
    private final boolean xml;

    public DocumentFileDataSource(Path file) {
        this.file = file;
        this.xml = file.getFileName().toString().toLowerCase().endsWith(".xml");
    }

    @Override
    public String getName() {
        return file.getFileName().toString();
    }

    @Override
    public void readData(ResultSetModel model) throws DBException {
        List<Object[]> rows = new ArrayList<>();
        try (Reader reader = Files.newBufferedReader(file)) {
            if (xml) {
                Document document = XMLUtils.parseDocument(new org.xml.sax.InputSource(reader));
                for (Node child = document.getDocumentElement().getFirstChild(); child != null; child = child.getNextSibling()) {
                    if (child.getNodeType() == Node.ELEMENT_NODE) {
                        StringWriter text = new StringWriter();
                        XMLUtils.writeNode(child, text);
                        rows.add(new Object[] { new StringContent(text.toString()) });
                    }
                }
            } else {
                Object root = JSONDocument.parse(reader);
                for (Object document : root instanceof List<?> list ? list : List.of(root)) {
                    rows.add(new Object[] { document == null ? null : new JSONDocument(document) });
                }
            }
        } catch (DBException e) {
            throw e;
        } catch (Exception e) {
            throw new DBException("Cannot read " + file + ": " + e.getMessage(), e);
        }
        DBDValueHandler handler = (session, attribute, object, copy, validate) ->
            !xml && (object instanceof Map<?, ?> || object instanceof List<?>) ? new JSONDocument(object) : object;
        model.setData(List.of(new DBDAttributeBinding("document", 0, handler)), rows);
    }

    @Override
    public DBCExecutionContext getExecutionContext() {
        return this;
    }

    @Override
    public DBCSession openSession(DBRProgressMonitor monitor, DBCExecutionPurpose purpose, String task) {
        // A file needs no connection: the session holds nothing to release.
        return () -> { };
    }

    @Override
    public String getReadOnlyStatus() {
        return Files.isWritable(file) ? null : "File " + file + " is read-only";
    }
}
