// Stand-in for the host platform: an XML document value over a DOM document.
package org.jkiss.dbeaver.model.impl.data;

import java.io.Reader;
import java.io.Writer;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.data.DBDDocument;
import org.jkiss.dbeaver.model.data.DBDValueCloneable;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.utils.xml.XMLException;
import org.jkiss.utils.xml.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * The id property comes only from the root's id attribute, updates swap in a newly parsed DOM, and
 * clones deep-copy it.
 */
public class DBDDocumentXML implements DBDDocument, DBDValueCloneable {

    private Document document;

    public DBDDocumentXML(Document document) {
        this.document = document;
    }

    /**
     * The id is the root element's "id" attribute.
     */
    @Override
    public Object getDocumentProperty(String name) {
        Element root = document.getDocumentElement();
        return PROP_ID.equals(name) && root != null && root.hasAttribute("id") ? root.getAttribute("id") : null;
    }

    @Override
    public Object getRootNode() {
        return document.getDocumentElement();
    }

    @Override
    public void serializeDocument(DBRProgressMonitor monitor, Writer writer) throws DBException {
        try {
            XMLUtils.writeNode(document, writer);
        } catch (XMLException e) {
            throw new DBException(e.getMessage(), e);
        }
    }

    @Override
    public void updateDocument(DBRProgressMonitor monitor, Reader reader) throws DBException {
        try {
            document = XMLUtils.parseDocument(new InputSource(reader));
        } catch (XMLException e) {
            throw new DBException(e.getMessage(), e);
        }
    }

    @Override
    public Object cloneValue(DBRProgressMonitor monitor) {
        return new DBDDocumentXML((Document) document.cloneNode(true));
    }
}
