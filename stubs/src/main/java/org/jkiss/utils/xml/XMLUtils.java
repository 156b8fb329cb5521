// Stand-in for the host platform: XML helpers over the JDK's DOM parser and transformer.
package org.jkiss.utils.xml;

import java.io.InputStream;
import java.io.Writer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class XMLUtils {

    private static DocumentBuilder builder() throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return factory.newDocumentBuilder();
    }

    public static Document parseDocument(InputStream stream) throws XMLException {
        return parseDocument(new InputSource(stream));
    }

    public static Document parseDocument(InputSource source) throws XMLException {
        try {
            return builder().parse(source);
        } catch (Exception e) {
            throw new XMLException("Cannot parse XML: " + e.getMessage(), e);
        }
    }

    public static Document createDocument() throws XMLException {
        try {
            return builder().newDocument();
        } catch (Exception e) {
            throw new XMLException("Cannot create XML document", e);
        }
    }

    /**
     * Writes the node indented, without the XML declaration. The whitespace between its elements is replaced by the
     * indentation (the transformer would keep both), on a copy of the node.
     */
    public static void writeNode(Node node, Writer writer) throws XMLException {
        try {
            node = node.cloneNode(true);
            NodeList blanks = (NodeList) XPathFactory.newInstance().newXPath().evaluate(".//text()[normalize-space()='']", node, XPathConstants.NODESET);
            for (int i = 0; i < blanks.getLength(); i++) {
                blanks.item(i).getParentNode().removeChild(blanks.item(i));
            }
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(new DOMSource(node), new StreamResult(writer));
        } catch (Exception e) {
            throw new XMLException("Cannot write XML", e);
        }
    }

    public static String escapeXml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }
}
