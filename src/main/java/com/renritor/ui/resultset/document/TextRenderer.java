/*
 * Lays out a document tree as a grid of character cells, with column x and line y, and walks it
 * once for each operation. Measuring, painting, copying and searching each pass their own
 * TextProcessor to the subclass's renderNode, which emits text segments and node-state markers at
 * cell coordinates. computeSize sets lineHeight and charWidth from the canvas font and fills the
 * map from marker cells to nodes. Painting and mouse handling read those results, so they depend
 * on an earlier computeSize. Collapsed nodes are kept in an identity map that the measuring pass
 * and mouse clicks both update, and that subclasses read through isNodeCollapsed.
 */
package com.renritor.ui.resultset.document;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.jkiss.dbeaver.model.DBPImage;
import org.jkiss.dbeaver.model.data.DBDDisplayFormat;
import org.jkiss.dbeaver.ui.DBeaverIcons;
import org.jkiss.dbeaver.ui.UIIcon;
import org.jkiss.dbeaver.utils.GeneralUtils;
import org.jkiss.dbeaver.utils.RuntimeUtils;
import org.jkiss.utils.LongKeyMap;

/**
 * Subclasses supply only renderNode. Every position they emit is in character cells, and
 * TextPainter alone turns cells into pixels using charWidth and lineHeight.
 */
public abstract class TextRenderer implements IDocumentRenderer {

    public static final String LINE_SEPARATOR = GeneralUtils.getDefaultLineSeparator();

    private static final boolean USE_STATE_IMAGES = true;
    /**
     * Taken from the display's system cursors in the constructor and set on the canvas by
     * handleMouseOver while the pointer is on a marker cell.
     */
    private final Cursor cursorHand;

    /**
     * Each state pairs a tree icon with a Unicode arrow; TextPainter draws only the icon.
     */
    public enum NodeState {
        collapsed(UIIcon.TREE_EXPAND, '\u25b6'),
        expanded(UIIcon.TREE_COLLAPSE, '\u25bc');

        private final DBPImage image;
        private final char uChar;

        NodeState(DBPImage image, char uChar) {
            this.image = image;
            this.uChar = uChar;
        }

        public DBPImage getImage() {
            return image;
        }

        public char getChar() {
            return uChar;
        }
    }

    /**
     * Visitor that renderNode drives. Each implementation decides what drawing a segment or a
     * state marker means: measuring, painting, copying or searching.
     */
    protected interface TextProcessor {
        boolean isOutOfRange(int y);
        void drawText(String text, int x, int y, Color color);
        void drawState(Object node, NodeState state, int x, int y);

        /**
         * Each character takes one cell, so x moves by segment length; for example segments "ab"
         * and "cde" at x=3 start at columns 3 and 5. The whole list is dropped when its line is
         * out of range.
         */
        default void drawText(int x, int y, List<TextSegment> segments) {
            if (isOutOfRange(y)) {
                return;
            }
            for (TextSegment segment : segments) {
                drawText(segment.text, x, y, segment.color);
                x += segment.text.length();
            }
        }

    }

    public static final int MAP_INDENT = 4;

    protected static class TextSegment {
        private final String text;
        private final Color color;

        public TextSegment(String text, Color color) {
            this.text = text;
            this.color = color;
        }
    }

    /**
     * Source of the canvas, the document root and the current selection.
     */
    protected final IDocumentFrame documentFrame;
    private int lineHeight;
    private int charWidth;
    /**
     * Keyed by the packed cell of each drawState call in the last computeSize, so a click must
     * land on that exact cell.
     */
    private LongKeyMap<Object> objectCoordMap = new LongKeyMap<>();
    /**
     * Compared by reference, not equals. A node is collapsed exactly when it is a key here; the
     * stored value is always true.
     */
    private Map<Object, Boolean> collapsedObjects = new IdentityHashMap<>();

    protected TextRenderer(IDocumentFrame documentFrame) {
        this.documentFrame = documentFrame;

        // Create drawing resources
        this.cursorHand = documentFrame.getCanvas().getDisplay().getSystemCursor(SWT.CURSOR_HAND);
    }

    ///////////////////////////////////////////////
    // Abstract extensions

    protected abstract void renderNode(
        TextProcessor processor,
        Object node,
        int x, int y);

    ///////////////////////////////////////////////
    // State management

    protected boolean isNodeCollapsed(Object node) {
        // Only presence matters, because true is the only value ever stored.
        return collapsedObjects.get(node) != null;
    }

    ///////////////////////////////////////////////
    // Processing

    @Override
    public Point computeSize(GC gc) {
        Font font = documentFrame.getCanvas().getFont();
        // The canvas font is set on the GC only long enough to read its metrics, then the GC's own
        // font is put back.
        Font oldFont = gc.getFont();
        gc.setFont(font);
        FontMetrics fontMetrics = gc.getFontMetrics();
        lineHeight = fontMetrics.getHeight();
        // Rounded up so cells are never narrower than an average character; an average of 7.2
        // pixels gives 8.
        charWidth = (int) Math.ceil(fontMetrics.getAverageCharacterWidth());
        gc.setFont(oldFont);

        // Cleared so markers from an earlier layout stop answering clicks; the measuring pass
        // below adds the current ones back.
        objectCoordMap.clear();

        TextMeasurer measurer = new TextMeasurer();
        renderNode(measurer, documentFrame.getDocument().getRootNode(), 0, 0);
        // maxX is the column just past the longest text, and maxY is the last line index, hence
        // the +1. For example maxX=40, maxY=9, charWidth=8 and lineHeight=16 give 320 by 160
        // pixels.
        return new Point(measurer.maxX * charWidth, (measurer.maxY + 1) * lineHeight);
    }

    @Override
    public int getLineHeight() {
        return lineHeight;
    }

    @Override
    public int getCharWidth() {
        return charWidth;
    }

    @Override
    public void paintDocument(GC gc, Canvas canvas, Rectangle bounds) {
        TextProcessor textProcessor = new TextPainter(gc, bounds, canvas);
        renderNode(textProcessor, documentFrame.getDocument().getRootNode(), 0, 0);
    }

    @Override
    public void createEditor(Canvas canvas, Rectangle bounds) {

    }

    @Override
    public void getContents(StringBuilder buf, IDocumentFrame frame, DBDDisplayFormat format) {
        // Two passes over the same tree: the first only records minX, the leftmost column of any
        // copied text, so the second can indent each line relative to it.
        TextCopier textCopier = new TextCopier(buf, frame);
        textCopier.measureMode = true;
        renderNode(textCopier, documentFrame.getDocument().getRootNode(), 0, 0);
        textCopier.measureMode = false;
        renderNode(textCopier, documentFrame.getDocument().getRootNode(), 0, 0);
    }

    @Override
    public boolean handleMouseDown(MouseEvent event, Point position) {
        // The position is packed the same way as the marker cells recorded in objectCoordMap, so
        // it must be in cell units.
        long nodeId = getNodeId(position.x, position.y);
        Object object = objectCoordMap.get(nodeId);
        if (object != null) {
            // Toggles the node: if remove finds no entry the node was expanded and becomes
            // collapsed. The returned true reports that a marker was hit.
            if (collapsedObjects.remove(object) == null) {
                collapsedObjects.put(object, true);
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean handleMouseOver(MouseEvent event, Point position) {
        // Only changes the cursor and always returns false.
        long nodeId = getNodeId(position.x, position.y);
        Object object = objectCoordMap.get(nodeId);
        if (object != null) {
            documentFrame.getCanvas().setCursor(cursorHand);
        } else {
            documentFrame.getCanvas().setCursor(null);
        }
        return false;
    }

    @Override
    public Point findText(int offset, boolean searchForward, Pattern findPattern) {
        TextSearcher searcher = new TextSearcher(offset, searchForward, findPattern);
        renderNode(searcher, documentFrame.getDocument().getRootNode(), 0, 0);
        // The result holds the linear offset and the match length, or is null when nothing
        // matched.
        return searcher.nextOffset < 0 ? null : new Point(searcher.nextOffset, searcher.nextLength);
    }

    @Override
    public void dispose() {
    }

    ///////////////////////////////////////////////
    // Mapping

    static private long getNodeId(int x, int y) {
        // x fills the high 32 bits and y the low 32. toUnsignedLong stops a negative y from
        // sign-extending over x. For example x=2, y=5 packs to 8589934597.
        return (Integer.toUnsignedLong(x)) << 32 | (Integer.toUnsignedLong(y));
    }

    class TextPainter implements TextProcessor {
        private final GC gc;
        private final Rectangle bounds;
        private final int bottomY;
        private Color selectionFG;
        private Color selectionBG;

        TextPainter(GC gc, Rectangle bounds, Canvas canvas) {
            this.gc = gc;
            this.bounds = bounds;
            // Canvas height in pixels, the lower limit for painting.
            this.bottomY = canvas.getSize().y;
            this.selectionFG = gc.getDevice().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT);
            this.selectionBG = gc.getDevice().getSystemColor(SWT.COLOR_LIST_SELECTION);
        }

        @Override
        public boolean isOutOfRange(int y) {
            return bounds.y + y * lineHeight > bottomY;
        }

        @Override
        public void drawText(int x, int y, List<TextSegment> segments) {
            if (isOutOfRange(y)) {
                return;
            }
            // One state is shared by all segments so each starts where the previous ended, in both
            // cell column and pixel x.
            DrawState state = new DrawState(x, y);
            for (TextSegment segment : segments) {
                drawText(segment.text, segment.color, state);
            }
        }

        @Override
        public void drawText(String text, int x, int y, Color color) {
            DrawState state = new DrawState(x, y);
            drawText(text, color, state);
        }

        private void drawText(String text, Color color, DrawState state) {
            // Lines whose top lies more than one line height above zero are skipped.
            if (bounds.y + state.textY * lineHeight < -lineHeight) {
                // Invisible at top
                return;
            }
            gc.setForeground(color);
            if (documentFrame.isSelected()) {
                Point selectionStart = documentFrame.getSelectionStart();
                Point selectionEnd = documentFrame.getSelectionEnd();
                if (selectionStart != null && selectionEnd != null && selectionEnd != selectionStart) {
                    // Start is whichever point comes first in line-then-column order, so selecting
                    // backwards behaves the same.
                    Point startPos = (selectionStart.y < selectionEnd.y ||
                        (selectionStart.y == selectionEnd.y && selectionStart.x < selectionEnd.x)) ?
                        selectionStart : selectionEnd;
                    Point endPos = (startPos == selectionStart) ? selectionEnd : selectionStart;
                    int textLength = text.length();
                    // The segment counts as selected when it lies after the start point (a later
                    // line, or on the start line reaching past the start column) and begins before
                    // the end point.
                    if ((state.textY > startPos.y || state.textY == startPos.y &&
                        (startPos.x < state.textX || state.textX + textLength > startPos.x)) &&
                        (state.textY < endPos.y ||
                        state.textY == endPos.y && state.textX < endPos.x)) {
                        // Inside selection
                        String head = null, tail = null;
                        // Head is the unselected part before the start column, taken only when the
                        // segment straddles it; text "abcdef" at column 4 with start column 6
                        // gives head "ab".
                        if (state.textY == startPos.y && state.textX < startPos.x && state.textX + textLength > startPos.x) {
                            head = text.substring(0, startPos.x - state.textX);
                        }
                        // Tail is the unselected part from the end column on; "abcdef" at column 4
                        // with end column 8 gives tail "ef".
                        if (state.textY == endPos.y && state.textX + textLength > endPos.x) {
                            tail = text.substring(endPos.x - state.textX);
                        }

                        // Crop selection
                        if (head != null || tail != null) {
                            int textStart = head == null ? 0 : head.length();
                            int textEnd = tail == null ? textLength : textLength - tail.length();
                            // What remains between head and tail is the selected part.
                            text = text.substring(textStart, textEnd);
                        }

                        // Draw plain text at head
                        if (head != null && !head.isEmpty()) {
                            drawText(head, state, true);
                        }

                        // Draw selected text
                        if (!text.isEmpty()) {
                            // Selection colors apply only to the middle part; afterwards the
                            // foreground returns to the segment color and the background to the
                            // canvas background.
                            gc.setBackground(selectionBG);
                            gc.setForeground(selectionFG);
                            drawText(text, state, false);
                            gc.setForeground(color);
                            gc.setBackground(documentFrame.getCanvas().getBackground());
                        }

                        // Draw plain text at tail
                        if (tail != null && !tail.isEmpty()) {
                            drawText(tail, state, true);
                        }
                        return;
                    }
                }
            }
            // No selection: on macOS unselected text is drawn non-transparent
            drawText(text, state, !RuntimeUtils.isMacOS());
        }

        private void drawText(String text, DrawState state, boolean transparent) {
            gc.drawText(text, state.screenX, state.screenY, transparent);
            // Screen x moves by the measured pixel width, not by charWidth, so the next piece
            // follows the real glyphs, while textX moves by characters for the selection
            // comparisons.
            state.screenX += gc.textExtent(text).x;
            state.textX += text.length();
        }

        @Override
        public void drawState(Object node, NodeState state, int x, int y) {
            // Only the top edge is culled here; markers are not checked against the canvas bottom.
            if (bounds.y + y * lineHeight >= -lineHeight) {
                Image image = DBeaverIcons.getImage(state.getImage());
                Rectangle imageSize = image.getBounds();
                // Shifted by half the size difference between cell and icon; because of Math.abs a
                // larger or smaller icon both move left and up. A 16-pixel icon in an 8-pixel cell
                // moves 4 pixels left.
                gc.drawImage(image, bounds.x + x * charWidth - Math.abs(charWidth - imageSize.width) / 2, bounds.y + y * lineHeight - Math.abs(lineHeight - imageSize.height) / 2);
            }
        }

        /**
         * Cursor for one drawText call, kept in cell units for selection tests and in pixels for
         * drawing.
         */
        private class DrawState {
            private int textX;
            private final int textY;
            private int screenX;
            private final int screenY;

            public DrawState(int textX, int textY) {
                this.textX = textX;
                this.textY = textY;
                this.screenX = bounds.x + textX * charWidth;
                this.screenY = bounds.y + textY * lineHeight;
            }
        }
    }

    /**
     * Never out of range, so every line of the tree is visited when finding extents and marker
     * cells.
     */
    class TextMeasurer implements TextProcessor {
        private int maxY = 0, maxX = 0;

        @Override
        public boolean isOutOfRange(int y) {
            return false;
        }

        @Override
        public void drawText(String text, int x, int y, Color color) {
            this.maxX = Math.max(maxX, x + text.length());
            this.maxY = Math.max(maxY, y);
        }

        @Override
        public void drawState(Object node, NodeState state, int x, int y) {
            // Stores the state renderNode reports, so collapsedObjects matches the last layout,
            // and registers the node at its marker cell for mouse lookup.
            setNodeState(node, state);
            objectCoordMap.put(getNodeId(x, y), node);
        }
    }

    protected void setNodeState(Object node, NodeState state) {
        if (state == NodeState.collapsed) {
            collapsedObjects.put(node, true);
        } else {
            collapsedObjects.remove(node);
        }
    }

    class TextCopier implements TextProcessor {
        private final IDocumentFrame frame;
        private final StringBuilder content;
        /**
         * -1 means nothing has been printed yet.
         */
        private int prevY = -1, prevX = -1;
        private int minX = -1;
        private boolean measureMode = false;

        TextCopier(StringBuilder content, IDocumentFrame frame) {
            this.content = content;
            this.frame = frame;
        }

        @Override
        public boolean isOutOfRange(int y) {
            return false;
        }

        @Override
        public void drawText(String text, int x, int y, Color color) {
            // Copy text
            Point selectionStart = frame.getSelectionStart();
            Point selectionEnd = frame.getSelectionEnd();
            // Without a selection, or when both points are equal, all text is copied.
            if (selectionStart != null && selectionEnd != null && !selectionEnd.equals(selectionStart)) {
                Point startPos = (selectionStart.y < selectionEnd.y ||
                    (selectionStart.y == selectionEnd.y && selectionStart.x < selectionEnd.x)) ?
                    selectionStart : selectionEnd;
                Point endPos = (startPos == selectionStart) ? selectionEnd : selectionStart;
                int textLength = text.length();
                if ((y > startPos.y || y == startPos.y &&
                    (startPos.x < x || x + textLength > startPos.x)) &&
                    (y < endPos.y ||
                    y == endPos.y && x < endPos.x)) {
                    // Inside selection
                    int textStart = 0, textEnd = textLength;
                    // Trims the part before the start column; text "abcdef" at x=4 with start
                    // column 6 copies from index 2.
                    if (y == startPos.y && x < startPos.x && x + textLength > startPos.x) {
                        textStart = startPos.x - x;
                    }
                    // Trims from the end column on; with end column 8 the copy stops at index 4.
                    if (y == endPos.y && x < endPos.x && x + textLength > endPos.x) {
                        textEnd = endPos.x - x;
                    }
                    printText(text, textStart, textEnd, x, y);
                }
            } else {
                printText(text, 0, text.length(), x, y);
            }
        }

        private void printText(String text, int textStart, int textEnd, int x, int y) {
            if (measureMode) {
                // The measuring pass only finds the leftmost printed column and writes nothing.
                minX = minX == -1 ? x : Math.min(minX, x);
            } else {

                if (prevY != -1 && y > prevY) {
                    // New line. Output it and the heading spaces
                    for (int i = prevY; i < y; i++) {
                        content.append(LINE_SEPARATOR);
                    }
                }
                // Only the first segment of a line is padded, with spaces from minX to its column;
                // later segments on the same line are appended directly after the previous one.
                if (y > prevY) {
                    for (int i = minX; i < x; i++) {
                        content.append(' ');
                    }
                }
                content.append(text, textStart, textEnd);
                prevY = y;
            }
        }

        @Override
        public void drawState(Object node, NodeState state, int x, int y) {
        }
    }

    class TextSearcher implements TextProcessor {
        private final int lineWidth;
        private int offset;
        private boolean searchForward;

        private Pattern findPattern;
        private int nextOffset = -1;
        private int nextLength = -1;

        TextSearcher(int offset, boolean searchForward, Pattern findPattern) {
            this.offset = offset;
            // The frame's width is the multiplier that turns a cell into a linear offset.
            this.lineWidth = documentFrame.getSize().x;
            this.searchForward = searchForward;
            this.findPattern = findPattern;
        }

        @Override
        public boolean isOutOfRange(int y) {
            // A forward search stops once a match is recorded, so segment lists drawn after it are
            // skipped. A backward search reads on to the offset.
            return searchForward && nextOffset >= 0;
        }

        @Override
        public void drawText(String text, int x, int y, Color color) {
            // Maps a cell to a linear offset, y * lineWidth + x. For example lineWidth=100, y=3,
            // x=5 gives 305. Forward, segments starting before the offset are skipped whole, even
            // if a match lies later inside them, and the first match is kept. Backward, segments
            // starting at the offset or after it are skipped, and the last match is kept.
            if (searchForward ? nextOffset >= 0 || y * lineWidth + x < offset : y * lineWidth + x >= offset) {
                return;
            }
            // Only the first match inside a segment is used; its offset adds the match start to
            // the segment's own offset.
            Matcher matcher = findPattern.matcher(text);
            if (matcher.find()) {
                nextOffset = y * lineWidth + x + matcher.start();
                nextLength = matcher.end() - matcher.start();
            }
        }

        @Override
        public void drawState(Object node, NodeState state, int x, int y) {
        }
    }

}
