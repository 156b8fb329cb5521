// Stand-in for the host platform: a document database driver over a file. A JSON file holds an array of documents
// (one document a row); an XML file's root element holds the documents (its child elements) as XML contents.
// A JSON document's members that hold arrays are its sub-collections; creating or deleting one writes the file, as
// does applying changed rows. Each read leaves a trace: rows read, time taken and source.
package org.jkiss.dbeaver.ext.docfile;

import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.FileDataSource;
import org.jkiss.dbeaver.model.data.DBDAttributeBinding;
import org.jkiss.dbeaver.model.data.DBDValueHandler;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.trace.DBCTraceDynamic;
import org.jkiss.dbeaver.model.exec.trace.DBCTraceProperty;
import org.jkiss.dbeaver.ui.controls.resultset.ResultSetModel;
import org.jkiss.utils.xml.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class DocumentFileDataSource extends FileDataSource {

    private final boolean xml;
    private List<JSONDocument> documents = List.of();
    private boolean array;

    public DocumentFileDataSource(Path file) {
        super(file, "docfile");
        this.xml = file.getFileName().toString().toLowerCase().endsWith(".xml");
    }

    @Override
    public void readData(ResultSetModel model) throws DBException {
        long start = System.nanoTime();
        List<Object[]> rows = new ArrayList<>();
        try (Reader reader = Files.newBufferedReader(file)) {
            if (xml) {
                for (Node element : documentElements(XMLUtils.parseDocument(new InputSource(reader)))) {
                    StringWriter text = new StringWriter();
                    XMLUtils.writeNode(element, text);
                    rows.add(new Object[] { new StringContent(text.toString()) });
                }
            } else {
                Object root = JSONDocument.parse(reader);
                array = root instanceof List<?>;
                rows = documentRows(root instanceof List<?> list ? list : List.of(root), getName());
                documents = rows.stream().map(row -> (JSONDocument) row[0]).toList();
            }
        } catch (DBException e) {
            throw e;
        } catch (Exception e) {
            throw new DBException("Cannot read " + file + ": " + e.getMessage(), e);
        }
        setData(model, rows, file.toString(), start);
    }

    /**
     * Rows of JSON documents (kept by reference: changes go to the list) under the path.
     */
    List<Object[]> documentRows(List<?> list, String path) {
        List<Object[]> rows = new ArrayList<>();
        for (Object document : list) {
            rows.add(new Object[] { document == null ? null : new JSONDocument(document, this, path + "/" + rows.size()) });
        }
        return rows;
    }

    void setData(ResultSetModel model, List<Object[]> rows, String source, long start) {
        DBDValueHandler handler = (session, attribute, object, copy, validate) ->
            !xml && (object instanceof Map<?, ?> || object instanceof List<?>) ? new JSONDocument(object) : object;
        model.setData(List.of(new DBDAttributeBinding("document", 0, handler)), rows);
        long millis = (System.nanoTime() - start) / 1_000_000;
        model.setTrace((DBCTraceDynamic) monitor -> List.of(new DBCTraceProperty("Rows read", rows.size()),
            new DBCTraceProperty("Time taken", millis + " ms"), new DBCTraceProperty("Source", source)));
    }

    /**
     * Writes the documents read last (with their changes) back to the file.
     */
    void save() throws DBCException {
        List<Object> roots = documents.stream().map(document -> document == null ? null : document.getRootNode()).toList();
        try {
            Files.writeString(file, JSONDocument.toJson(array ? roots : roots.getFirst()));
        } catch (Exception e) {
            throw new DBCException("Cannot write " + file + ": " + e.getMessage(), e);
        }
    }

    /**
     * Writes the rows back to the file: the JSON documents, or each XML document in the place of the element it was
     * read from.
     */
    @Override
    public void writeData(ResultSetModel model) throws DBException {
        List<Object> values = model.getAllRows().stream().map(row -> row.getValues()[0]).toList();
        if (!xml) {
            documents = values.stream().map(JSONDocument.class::cast).toList();
            save();
            return;
        }
        try (Reader reader = Files.newBufferedReader(file)) {
            Document document = XMLUtils.parseDocument(new InputSource(reader));
            List<Node> elements = documentElements(document);
            for (int i = 0; i < values.size(); i++) {
                Node element = XMLUtils.parseDocument(new InputSource(new StringReader(String.valueOf(values.get(i))))).getDocumentElement();
                document.getDocumentElement().replaceChild(document.importNode(element, true), elements.get(i));
            }
            StringWriter text = new StringWriter();
            XMLUtils.writeNode(document, text);
            Files.writeString(file, text.toString());
            values.forEach(value -> ((StringContent) value).written());
        } catch (Exception e) {
            throw new DBException("Cannot write " + file + ": " + e.getMessage(), e);
        }
    }

    /**
     * The documents of an XML file: the child elements of its root element.
     */
    private static List<Node> documentElements(Document document) {
        List<Node> elements = new ArrayList<>();
        for (Node child = document.getDocumentElement().getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                elements.add(child);
            }
        }
        return elements;
    }

    /**
     * The collection of the documents read last.
     */
    public DocumentCollection getCollection() {
        return new DocumentCollection(this, getName(), getName(), documents.stream()
            .map(document -> document == null ? null : document.getRootNode()).toList());
    }

    @Override
    public String getReadOnlyStatus() {
        return Files.isWritable(file) ? null : "File " + file + " is read-only";
    }
}
