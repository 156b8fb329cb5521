/*
 * Draws a DOM element tree as coloured XML text through the TextRenderer's TextProcessor. Each
 * paint reloads tag, attribute name and attribute value colours from the SQL editor theme, then
 * the superclass paint calls renderNode. renderNode seeds the cursor fields and starts the
 * recursive renderTag, which hands text nodes to renderText. The shared x and y cursor counts
 * characters and lines: each draw advances x by the characters drawn, and each newline inside a
 * text node moves y down and resets x.
 */
package com.renritor.ui.internal.resultset.xml;

import com.renritor.ui.resultset.document.IDocumentFrame;
import com.renritor.ui.resultset.document.TextRenderer;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.ui.controls.SQLEditorThemeSettings;
import org.jkiss.utils.CommonUtils;
import org.jkiss.utils.xml.XMLUtils;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * XML renderer
 */
public class XMLRenderer extends TextRenderer {

    private static final Log log = Log.getLog(XMLRenderer.class);

    private Color colorDefault;
    private Color colorTag;
    private Color colorAttributeName;
    private Color colorAttributeValue;
    /**
     * Cursor kept in fields rather than locals so that, after a recursive call for a child, the
     * parent continues drawing where the child stopped.
     */
    private int x, y;

    public XMLRenderer(IDocumentFrame documentFrame) {
        super(documentFrame);
    }

    @Override
    public void paintDocument(GC gc, Canvas canvas, Rectangle bounds) {
        // Colours are read on every paint, so a theme change applies on the next repaint.
        colorTag = SQLEditorThemeSettings.instance.editorKeywordColor;
        colorAttributeName = SQLEditorThemeSettings.instance.editorDatatypeColor;
        colorAttributeValue = SQLEditorThemeSettings.instance.editorStringColor;
        colorDefault = canvas.getForeground();
        super.paintDocument(gc, canvas, bounds);
    }

    @Override
    protected void renderNode(TextProcessor textProcessor, Object node, int x, int y) {
        this.x = x;
        this.y = y;
        // The node must be an Element, or the cast throws ClassCastException.
        renderTag(textProcessor, (Element) node, 0);
    }

    private void renderTag(TextProcessor painter, Element node, int nodeLevel) {
        // Drawing stops once y leaves the visible range; because y never decreases, every later
        // sibling and child returns here too.
        if (painter.isOutOfRange(y) || node == null) {
            return;
        }
        boolean isCollapsed = isNodeCollapsed(node);
        boolean hasChildren = false;
        // Only child elements count for the expand/collapse marker, so an element holding only
        // text gets no marker.
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                hasChildren = true;
                break;
            }
        }

        // The root (level 0) never gets a marker; for other elements it is drawn two columns left
        // of the tag.
        if (nodeLevel > 0 && hasChildren) {
            painter.drawState(node, isCollapsed ? NodeState.collapsed : NodeState.expanded, x - 2, y);
        }

        String name = node.getTagName();
        painter.drawText("<" + name, x, y, colorTag);
        // For "<item", x advances by 4 + 1 for the "<".
        x += name.length() + 1;
        NamedNodeMap attrs = node.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            Attr attr = (Attr) attrs.item(i);
            Object value = attr.getValue();
            String key = attr.getName();
            // For id="42", " id=" advances x by 4 and "\"42\"" by another 4, using the escaped
            // value's length.
            painter.drawText(" " + key + "=", x, y, colorAttributeName);
            x += key.length() + 2;
            String strValue = XMLUtils.escapeXml(CommonUtils.toString(value));
            painter.drawText("\"" + strValue + "\"", x, y, colorAttributeValue);
            x += strValue.length() + 2;
        }

        if (!isCollapsed) {
            hasChildren = false;
            for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
                // ">" is written before the first child of any node type, but only element and
                // text children are drawn, so an element holding only comments still ends with ">"
                // and "</name>".
                if (!hasChildren) {
                    hasChildren = true;
                    painter.drawText(">", x, y, colorTag);
                    x++;
                }
                if (child instanceof Element) {
                    renderTag(painter, (Element) child, nodeLevel + 1);
                } else if (child instanceof Text) {
                    renderText(painter, ((Text) child).getWholeText(), colorDefault);
                }
            }
            if (!hasChildren) {
                // An element without children is closed in self-closing form.
                painter.drawText("/>", x, y, colorTag);
                x += 2;
            } else {
                painter.drawText("</" + name + ">", x, y, colorTag);
                x += name.length() + 3;
            }
        } else {
            // A collapsed element hides its children behind ".../>", drawn in the attribute name
            // colour and 5 characters wide.
            painter.drawText(".../>", x, y, colorAttributeName);
            x += 5;
        }
    }

    /**
     * Draws text at the cursor, breaking at each '\n'. For "ab\ncd", "ab" goes at the current x,
     * then y moves down one line and "cd" starts at column 0, leaving x at 2.
     */
    private void renderText(TextProcessor painter, String text, Color color) {
        int divPos = text.indexOf('\n');
        if (divPos == -1) {
            painter.drawText(text, x, y, color);
            x += text.length();
        } else{
            int prevPos = 0;
            do {
                painter.drawText(text.substring(prevPos, divPos), x, y, color);
                y++;
                x = 0;
                prevPos = divPos + 1;
                divPos = text.indexOf('\n', prevPos);
            } while (divPos >= 0);
            painter.drawText(text.substring(prevPos, text.length()), x, y, color);
            // x becomes the length of the part after the last newline, because that part started
            // at column 0.
            x = text.length() - prevPos;
        }
    }

}
