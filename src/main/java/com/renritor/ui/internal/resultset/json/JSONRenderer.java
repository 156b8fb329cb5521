/*
 * Draws a document tree on an SWT canvas as coloured, indented JSON text. The constructor walks
 * the tree once with forEachNode and marks containers collapsed according to preference limits.
 * paintDocument loads the theme colours and then defers to the base painter, which calls
 * renderNode for the recursive renderJsonNode. renderJsonNode returns the number of lines each
 * node used, so a parent can place its next child directly below it. Both walks unwrap composite
 * values to their raw value, so collapse state is set and read on the same object.
 */
package com.renritor.ui.internal.resultset.json;

import com.renritor.model.document.data.DBDocumentElement;
import com.renritor.ui.DBeaverEnterpriseUIPreferences;
import com.renritor.ui.resultset.document.IDocumentFrame;
import com.renritor.ui.resultset.document.TextRenderer;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.jkiss.dbeaver.model.data.DBDComposite;
import org.jkiss.dbeaver.model.data.json.JSONUtils;
import org.jkiss.dbeaver.model.preferences.DBPPreferenceStore;
import org.jkiss.dbeaver.ui.controls.SQLEditorThemeSettings;

public class JSONRenderer extends TextRenderer {

    private static final String STRING_QUOTE = "\"";
    /**
     * Each pair maps a raw substring to its JSON escape. Only these seven are escaped; other
     * characters are drawn as they are.
     */
    private static final String[][] STRING_ESCAPE_CHARACTERS = {
        {STRING_QUOTE, "\\" + STRING_QUOTE},
        {"\\", "\\\\"},
        {"\b", "\\b"},
        {"\f", "\\f"},
        {"\n", "\\n"},
        {"\r", "\\r"},
        {"\t", "\\t"}};


    /**
     * These colours are assigned only in paintDocument, so rendering relies on that method running
     * first.
     */
    private Color colorDefault;
    private Color colorKey;
    private Color colorString;
    private Color colorValue;

    /**
     * The pattern "0" means no grouping and at least one integer digit. For example, 2.0 prints as
     * "2".
     */
    private final DecimalFormat decimalFormat = new DecimalFormat("0");

    public JSONRenderer(IDocumentFrame documentFrame) {
        super(documentFrame);

        // With this many fraction digits, small doubles print in positional form, for example
        // 1.0E-5 as "0.00001" and not in exponent notation.
        decimalFormat.setMaximumFractionDigits(340); // Keep all fraction digits


        DBPPreferenceStore preferenceStore = documentFrame.getController().getPreferenceStore();

        // A limit of zero or less disables that particular collapse rule.
        final int maxObjectMembers = preferenceStore.getInt(DBeaverEnterpriseUIPreferences.RESULT_SET_PRESENTATION_JSON_MAX_OBJECT_MEMBERS);
        final int maxArrayElements = preferenceStore.getInt(DBeaverEnterpriseUIPreferences.RESULT_SET_PRESENTATION_JSON_MAX_ARRAY_ELEMENTS);
        final int maxElementNesting = preferenceStore.getInt(DBeaverEnterpriseUIPreferences.RESULT_SET_PRESENTATION_JSON_MAX_ELEMENT_NESTING);

        forEachNode(documentFrame.getDocument().getRootNode(), (node, level) -> {
            // The root is at level 0 and is never collapsed, so the top level always stays open.
            if (level == 0) {
                return;
            }

            // Nesting takes priority over the size rules. With a nesting limit of 2, children of
            // the root stay open and every node at level 2 or deeper is collapsed, scalars
            // included.
            if (maxElementNesting > 0 && level >= maxElementNesting) {
                setNodeState(node, NodeState.collapsed);
            } else if (maxObjectMembers > 0 && node instanceof Map && ((Map<?, ?>) node).size() > maxObjectMembers) {
                setNodeState(node, NodeState.collapsed);
            } else if (maxArrayElements > 0 && node instanceof Collection && ((Collection<?>) node).size() > maxArrayElements) {
                setNodeState(node, NodeState.collapsed);
            }
        });
    }

    @Override
    public void paintDocument(GC gc, Canvas canvas, Rectangle clientArea) {
        // The colours are re-read from the theme on every paint, so theme changes take effect at
        // the next repaint.
        colorKey = SQLEditorThemeSettings.instance.editorKeywordColor;
        colorString = SQLEditorThemeSettings.instance.editorStringColor;
        colorValue = SQLEditorThemeSettings.instance.editorNumberColor;
        colorDefault = canvas.getForeground();

        super.paintDocument(gc, canvas, clientArea);
    }

    @Override
    protected void renderNode(TextProcessor textProcessor, Object node, int posX, int posY) {
        // The root is drawn with no key, at level 0 and without a trailing comma.
        renderJsonNode(textProcessor, null, node, posX, posY, 0, false);
    }

    private int renderJsonNode(
        TextProcessor textProcessor,
        String key,
        Object node,
        int posX,
        int posY,
        int level,
        boolean hasNext)
    {
        // Returns 0 lines without drawing when the text processor reports posY as out of range.
        if (textProcessor.isOutOfRange(posY)) {
            return 0;
        }

        // Rendered lines count
        int lineCount = 1;
        // Collects the coloured pieces of the current line; they are drawn together in one
        // drawText call.
        List<TextSegment> textSegments = new ArrayList<>();
        if (key != null) {
            textSegments.add(new TextSegment(key + ": ", colorKey));
        }

        // The raw value of a composite is rendered the same way as any other map, collection or
        // scalar.
        if (node instanceof DBDComposite) {
            node = ((DBDComposite) node).getRawValue();
        }

        boolean isMap = node instanceof Map;
        if (isMap || node instanceof Collection) {
            boolean isEmpty = isMap ? ((Map<?, ?>) node).isEmpty() : ((Collection<?>) node).isEmpty();
            boolean collapsed = isNodeCollapsed(node);
            // The expand/collapse marker is drawn only for non-empty containers below the root, 2
            // units to the left of the bracket.
            if (level > 0 && !isEmpty) {
                textProcessor.drawState(node, collapsed ? NodeState.collapsed : NodeState.expanded, posX - 2, posY);
            }

            textSegments.add(new TextSegment(isMap ? "{" : "[", colorDefault));

            if (!isEmpty) {
                // When expanded, the opening bracket gets its own line and children start on the
                // next line, 4 units deeper. The lineCount++ after the loop adds the closing line, so
                // {"a":1,"b":2} takes 4 lines.
                if (!collapsed) {
                    // Flush current text segments
                    textProcessor.drawText(posX, posY, textSegments);
                    // Clearing the list prevents the opening part from being drawn a second time
                    // by the final flush.
                    textSegments.clear();

                    if (isMap) {
                        for (Iterator<? extends Map.Entry<?, ?>> iterator = ((Map<?, ?>) node).entrySet().iterator(); iterator.hasNext(); ) {
                            Map.Entry<?, ?> entry = iterator.next();
                            // Keys are cast to String, so any map that reaches this point must
                            // have string keys.
                            int objectLines = renderJsonNode(
                                textProcessor,
                                (String) entry.getKey(),
                                entry.getValue(),
                                posX + 4,
                                posY + lineCount,
                                level + 1,
                                iterator.hasNext());
                            lineCount += objectLines;
                        }
                    } else {
                        for (Iterator<?> iterator = ((Collection<?>) node).iterator(); iterator.hasNext(); ) {
                            Object element = iterator.next();
                            int elementLines = renderJsonNode(
                                textProcessor, null, element, posX + 4, posY + lineCount, level + 1, iterator.hasNext());
                            lineCount += elementLines;
                        }
                    }
                    lineCount++;
                } else {
                    // A collapsed container stays on one line, for example key: { ... }, and keeps
                    // a lineCount of 1.
                    textSegments.add(new TextSegment(" ... ", colorDefault));
                }
            }

            textSegments.add(new TextSegment(isMap ? "}" : "]", colorDefault));
        } else if (node instanceof Float || node instanceof Double) {
            // Floats and doubles go through decimalFormat; other numbers use the String.valueOf
            // branch.
            textSegments.add(new TextSegment(decimalFormat.format(node), colorValue));
        } else if (node instanceof Date) {
            // Dates are shown in ISO format through JSONUtils.
            textSegments.add(new TextSegment(JSONUtils.formatISODate((Date) node), colorValue));
        } else if (node instanceof CharSequence) {
            final String stringValue = node.toString();
            textSegments.add(new TextSegment(STRING_QUOTE, colorString));
            // Each pass copies the text up to the nearest escapable character, then that
            // character's escape in the value colour. For example, a"b becomes the quote, "a", \"
            // and "b", followed by the closing quote. An empty string skips the loop and gives "".
            for (int i = 0; i < stringValue.length(); ) {
                // Find the nearest character that needs escaping
                String[] nearest = null;
                int eIndex = -1;
                for (String[] escapes : STRING_ESCAPE_CHARACTERS) {
                    int index = stringValue.indexOf(escapes[0], i);
                    // The earliest match wins; the seven raw characters are distinct, so two
                    // entries never share an index.
                    if (index >= 0 && (eIndex < 0 || index < eIndex)) {
                        eIndex = index;
                        nearest = escapes;
                    }
                }

                if (nearest == null) {
                    textSegments.add(new TextSegment(stringValue.substring(i), colorString));
                    break;
                }
                textSegments.add(new TextSegment(stringValue.substring(i, eIndex), colorString));
                textSegments.add(new TextSegment(nearest[1], colorValue));
                // Skips past the raw character. When it was the last character, i equals the
                // length and the loop ends without an empty segment.
                i = eIndex + nearest[0].length();
            }
            textSegments.add(new TextSegment(STRING_QUOTE, colorString));
        } else if (node instanceof UUID) {
            // A UUID is shown as UUID("...") so it is not mistaken for a plain string.
            textSegments.add(new TextSegment("UUID(", colorValue));
            textSegments.add(new TextSegment(STRING_QUOTE + node + STRING_QUOTE, colorString));
            textSegments.add(new TextSegment(")", colorValue));
        } else if (node instanceof DBDocumentElement) {
            DBDocumentElement documentElement = (DBDocumentElement) node;

            // A document element is shown as its name followed by its value in quotes, like a
            // constructor call.
            textSegments.add(new TextSegment(documentElement.objectName() + "(", colorValue));
            textSegments.add(new TextSegment(STRING_QUOTE + documentElement.objectValue().toString() + STRING_QUOTE, colorString));
            textSegments.add(new TextSegment(")", colorValue));
        } else {
            // Covers every other value, including null, booleans and integers, using
            // String.valueOf.
            textSegments.add(new TextSegment(String.valueOf(node), colorValue));
        }

        if (hasNext) {
            // The comma follows a scalar, or the closing bracket of a container, on the node's
            // last line.
            textSegments.add(new TextSegment(",", colorDefault));
        }

        if (!textSegments.isEmpty()) {
            // Flush remaining text
            textProcessor.drawText(posX, posY + lineCount - 1, textSegments);
        }
        // The parent adds this count to its own offset to position the next sibling.
        return lineCount;
    }

    private void forEachNode(Object node, BiConsumer<Object, Integer> callback) {
        forEachNode(node, callback, 0);
    }

    /**
     * Pre-order walk: the callback sees a node before its children, with the root at level 0 and
     * each nesting step adding 1. Descendants of nodes that get collapsed are still visited.
     */
    private void forEachNode(Object node, BiConsumer<Object, Integer> callback, int level) {
        if (node instanceof DBDComposite) {
            node = ((DBDComposite) node).getRawValue();
        }

        callback.accept(node, level);

        Collection<?> children = null;
        if (node instanceof Collection) {
            children = (Collection<?>) node;
        } else if (node instanceof Map) {
            // Only map values are visited; keys are never passed to the callback.
            children = ((Map<?, ?>) node).values();
        }

        if (children != null) {
            for (Object child : children) {
                forEachNode(child, callback, level + 1);
            }
        }
    }
}
