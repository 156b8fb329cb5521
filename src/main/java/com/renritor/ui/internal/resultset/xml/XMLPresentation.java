/*
 * Presents result set content as XML documents. It supplies an XMLRenderer for drawing, and an XML
 * editor whose input is the document converted to bytes and read as UTF-8. Documents come either
 * from a content value, through the XMLContentDocument proxy, or as a new empty DOM. The proxy
 * parses the content's stream into a DOM, or creates an empty DOM when the content has no storage.
 */
package com.renritor.ui.internal.resultset.xml;

import com.renritor.ui.internal.UICoreMessages;
import com.renritor.ui.resultset.document.AbstractDocumentPresentation;
import com.renritor.ui.resultset.document.IDocumentFrame;
import com.renritor.ui.resultset.document.IDocumentRenderer;

import java.io.InputStream;

import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.data.DBDContent;
import org.jkiss.dbeaver.model.data.DBDContentStorage;
import org.jkiss.dbeaver.model.data.DBDDocument;
import org.jkiss.dbeaver.model.impl.data.DBDDocumentContentProxy;
import org.jkiss.dbeaver.model.impl.data.DBDDocumentXML;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.ui.editors.BinaryEditorInput;
import org.jkiss.dbeaver.ui.editors.xml.XMLEditor;
import org.jkiss.dbeaver.utils.GeneralUtils;
import org.jkiss.utils.xml.XMLException;
import org.jkiss.utils.xml.XMLUtils;
import org.w3c.dom.Document;

/**
 * XML presentation.
 */
public class XMLPresentation extends AbstractDocumentPresentation {

    private static final Log log = Log.getLog(XMLPresentation.class);

    @Override
    protected IDocumentRenderer createRenderer(IDocumentFrame frame) {
        return new XMLRenderer(frame);
    }

    @Override
    protected IEditorInput createEditorInput(DBDDocument document, boolean readOnly) {
        // The document is turned into bytes by the inherited converter and named "#document"; the
        // UTF-8 encoding tells the editor how to decode them.
        return new BinaryEditorInput("#document", convertDocumentToData(document), readOnly, GeneralUtils.UTF8_ENCODING);
    }

    @Override
    protected IEditorPart createEditorPart() throws DBException {
        return new XMLEditor();
    }

    @Override
    public DBDDocument createDocumentFromContent(DBDContent content) {
        try {
            return new XMLContentDocument(content);
        } catch (DBException e) {
            // Failures are logged and null is returned instead of thrown, so callers must handle a
            // null document.
            log.error(e);
            return null;
        }
    }


    /**
     * Content proxy whose createDocumentFromContent builds an XML DOM document from the wrapped
     * content.
     */
    private static class XMLContentDocument extends DBDDocumentContentProxy {

        public XMLContentDocument(DBDContent content) throws DBException {
            super(content);
        }

        protected DBDDocument createDocumentFromContent(DBDContent content) throws DBException {
            // Load document from content
            try {
                // A VoidProgressMonitor is passed, so loading the contents reports no progress.
                DBDContentStorage contents = content.getContents(new VoidProgressMonitor());
                Document xmlDocument;
                if (contents != null) {
                    // try-with-resources closes the content stream after parsing, whether or not
                    // the parse succeeds.
                    try (InputStream stream = contents.getContentStream()) {
                        xmlDocument = XMLUtils.parseDocument(stream);
                    }
                } else {
                    xmlDocument = XMLUtils.createDocument();
                }
                return new DBDDocumentXML(xmlDocument);
            } catch (Exception e) {
                // Any failure, I/O or parsing, is wrapped in a DBException with a localised
                // message.
                throw new DBException(UICoreMessages.XMLPresentation_e_create_xml, e);
            }
        }

    }

    @Override
    protected DBDDocument createNewDocument() throws DBException {
        try {
            return new DBDDocumentXML(XMLUtils.createDocument());
        } catch (XMLException e) {
            // The XMLException from creating the empty DOM is rethrown as a DBException.
            throw new DBException(UICoreMessages.XMLPresentation_e_create_xml_new, e);
        }
    }

}
