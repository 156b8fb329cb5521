/*
 * Shows one result-set row as a bordered box with a header in a document presentation. The box
 * holds either a document the cell already contains or one built from the cell's content. setRow
 * picks the document, and the presentation supplies a renderer that sizes and paints the body;
 * updateSizes then gives the pixel size the presentation uses to stack frames by topOffset. Mouse
 * handlers turn pixel coordinates into column and line positions for text selection, handing
 * clicks to the renderer first. showEditor places an editor and a button row over the frame,
 * saveEditorChanges writes the editor's text back into the row's cell, and closeEditor tears both
 * down; updateSizes in edit mode relies on the button row that showEditor creates.
 */
package com.renritor.ui.resultset.document;

import com.renritor.ui.internal.resultset.ResultsetMessages;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.data.DBDAttributeBinding;
import org.jkiss.dbeaver.model.data.DBDContent;
import org.jkiss.dbeaver.model.data.DBDDisplayFormat;
import org.jkiss.dbeaver.model.data.DBDDocument;
import org.jkiss.dbeaver.model.data.DBDValueCloneable;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.controls.resultset.IResultSetController;
import org.jkiss.dbeaver.ui.controls.resultset.ResultSetRow;
import org.jkiss.dbeaver.utils.RuntimeUtils;
import org.jkiss.utils.CommonUtils;

/**
 * Document frame
 */
class DocumentFrame implements IDocumentFrame {

    /**
     * Gap in pixels used for every inset: once between the frame and its border, and once between
     * the border and the text, so width and height grow by four margins in all.
     */
    private static final int FRAME_MARGIN = 5;
    private static final int FRAME_BORDER = 5;

    private final AbstractDocumentPresentation presentation;

    private int frameNumber;
    private DBDDocument document;
    /**
     * Clone made by the last save of a cloneable document; it becomes the frame's document only
     * after the cell update succeeds.
     */
    private DBDDocument tempDocument;
    /**
     * Set only when the cell held content rather than a document; saving then writes this content
     * back to the cell instead of the document built from it.
     */
    private DBDContent content;
    private IDocumentRenderer renderer;

    /**
     * Pixel position of the frame's top within the presentation's scrollable area, before the
     * scroll offset is subtracted.
     */
    private int topOffset = 0;
    /**
     * Recomputed from the large font by updateSizes; 20 only holds until the first measurement.
     */
    private int headerHeight = 20;
    /**
     * Pixel size including margins and header, as set by updateSizes.
     */
    private Point size = new Point(0, 0);
    private ResultSetRow row;

    /**
     * With a renderer, x is a character column and y a line, as produced by createTextPosition.
     */
    private Point selectionStart;
    private Point selectionEnd;
    /**
     * True from a left-button press that the renderer did not handle until the button is released.
     */
    private boolean selectionActive;

    /**
     * Non-null only between showEditor and closeEditor, like buttonsPanel and editor.
     */
    private Composite editorFrame;
    private IEditorPart editor;
    private boolean editMode;
    private Composite buttonsPanel;

    DocumentFrame(AbstractDocumentPresentation presentation, int frameNumber) {
        this.presentation = presentation;
        this.frameNumber = frameNumber;
    }

    public int getFrameNumber() {
        return frameNumber;
    }

    public ResultSetRow getRow() {
        return row;
    }

    @Override
    public boolean isSelected() {
        // Compares by reference, so the frame counts as selected only while the controller's
        // current row is this very row object.
        return presentation.getController().getCurrentRow() == row;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public IEditorPart getEditor() {
        return editor;
    }

    void setDocument(ResultSetRow row, DBDDocument document) {
        // A repeat of the same non-null document keeps the existing renderer and returns before
        // the row is stored, so the row is not replaced either.
        if (document != null && document == this.document) {
            return;
        }
        // The old renderer is disposed before the new one is made, and it is not reused even if
        // the new document is null.
        if (renderer != null) {
            renderer.dispose();
        }
        this.row = row;
        this.document = document;
        if (document != null) {
            // Row and document are already assigned when the presentation receives this frame to
            // build the renderer.
            this.renderer = presentation.createRenderer(this);
        } else {
            renderer = null;
        }
    }

    public void dispose() {
        // Only the document reference is cleared; the renderer and editor widgets are left as they
        // are.
        this.document = null;
    }

    /**
     * Reads the cell at the binding's ordinal position. Content is converted to a document and
     * remembered for saving; the content of an earlier row is forgotten. Any other value,
     * including null, clears the document.
     */
    public void setRow(DBDAttributeBinding docAttr, ResultSetRow row) {
        Object[] values = row.getValues();
        Object docValue = values[docAttr.getOrdinalPosition()];
        // saveEditorChanges writes content back instead of the document whenever it is non-null,
        // so it must not carry over from a row whose cell is not content.
        this.content = null;
        if (docValue instanceof DBDDocument) {
            setDocument(row, (DBDDocument) docValue);
        } else if (docValue instanceof DBDContent) {
            this.content = (DBDContent) docValue;
            setDocument(row, presentation.createDocumentFromContent(content));
        } else {
            setDocument(row, null);
        }
    }

    /**
     * Re-measures after the renderer reports a structural change, using a temporary GC that is
     * disposed even if measuring fails, then asks the presentation to recompute its layout outside
     * edit mode.
     */
    private void updateSizesOnStructChange() {
        GC gc = new GC(presentation.getControl());
        try {
            updateSizes(gc, false);
        } finally {
            gc.dispose();
        }
        presentation.updateMeasures(false);
    }

    public void updateSizes(GC gc, boolean editMode) {
        // Header height is the large font height plus 16 pixels, e.g. 14 + 16 = 30.
        headerHeight = UIUtils.getFontHeight(presentation.getLargeFont()) + 16;
        // Example: a renderer size of 300 x 100 with a 30-pixel header becomes 320 x 150 after
        // margins and header are added; with no renderer the height starts at the header height,
        // giving 20 x 80.
        if (renderer == null) {
            size = new Point(0, headerHeight);
        } else {
            size = renderer.computeSize(gc);
        }
        size.x += FRAME_MARGIN * 4;
        size.y += FRAME_MARGIN * 4 + headerHeight;
        // In edit mode the frame grows by the horizontal scrollbar height and the button row plus
        // a 5-pixel gap, then is clamped to the visible client area; buttonsPanel must already
        // exist, which showEditor ensures.
        if (editMode) {
            size.y += presentation.getHorizontalScrollSize().y;
            size.y += buttonsPanel.computeSize(SWT.DEFAULT, SWT.DEFAULT).y + 5;
            Rectangle clientArea = presentation.getControl().getClientArea();
            size.x = Math.min(size.x, clientArea.width);
            size.y = Math.min(size.y, clientArea.height);
        }
    }

    public Composite getEditorFrame() {
        return editorFrame;
    }

    /**
     * Does nothing until showEditor has created the editor frame.
     */
    public void updateEditorBounds() {
        if (editorFrame == null) {
            return;
        }
        Point buttonsSize = buttonsPanel.computeSize(SWT.DEFAULT, SWT.DEFAULT);

        Rectangle clientArea = presentation.getControl().getClientArea();
        // Example: frame bounds at y 0 with height 400, a 30-pixel header and a 25-pixel button
        // row give an editor at y 40 with height 400 - 50 - 25 - 5 = 320, and buttons at y 365
        // along the bottom of the inset area.
        Rectangle bounds = getBounds(clientArea);
        // Clamping to the client area keeps the editor inside the view even when the frame is
        // taller or wider than it.
        bounds.width = Math.min(bounds.width, clientArea.width);
        bounds.height = Math.min(bounds.height, clientArea.height);

        bounds.x += FRAME_MARGIN * 2;
        bounds.y += FRAME_MARGIN * 2 + headerHeight;

        bounds.width -= FRAME_MARGIN * 4;
        bounds.height -= FRAME_MARGIN * 4 + headerHeight;

        editorFrame.setBounds(bounds.x, bounds.y, bounds.width, bounds.height - buttonsSize.y - 5);
        buttonsPanel.setBounds(bounds.x, bounds.y + bounds.height - buttonsSize.y, buttonsSize.x, buttonsSize.y);
    }

    @Override
    public IResultSetController getController() {
        return presentation.getController();
    }

    @Override
    public DBDDocument getDocument() {
        return document;
    }

    @Override
    public Composite getCanvas() {
        return presentation.getControl();
    }

    @Override
    public Point getSize() {
        return size;
    }

    @Override
    public int getTopOffset() {
        return topOffset;
    }

    public void setTopOffset(int topOffset) {
        this.topOffset = topOffset;
    }

    public int getRowOffset(int row) {
        // Pixel offset of a text line from the frame's top: margins, then the header, then whole
        // lines; it needs a renderer for the line height.
        return FRAME_MARGIN * 2 + headerHeight + row * renderer.getLineHeight();
    }

    @Override
    public Point getSelectionStart() {
        return selectionStart;
    }

    @Override
    public Point getSelectionEnd() {
        return selectionEnd;
    }

    @Override
    public boolean isSelectionActive() {
        return selectionActive;
    }

    /**
     * Tests only the top, bottom and left margins, with no right edge; posY is compared with
     * topOffset directly, with no scroll offset, unlike getBounds.
     */
    public boolean isInPosition(int posX, int posY) {
        return posY >= topOffset + FRAME_MARGIN && posY <= topOffset + size.y - FRAME_MARGIN &&
            posX >= FRAME_MARGIN;
    }

    public Rectangle getBounds(Rectangle clientArea) {
        // The frame is at least as wide as the client area, so its background stretches across the
        // view; the position is shifted by the scroll offsets into visible coordinates.
        int frameWidth = Math.max(size.x, clientArea.width);
        return new Rectangle(
            -presentation.getHorizontalOffset(),
            topOffset - presentation.getVerticalOffset(),
            Math.max(frameWidth, size.x),
            size.y);
    }

    /**
     * bounds is changed in place as the border, header and body are inset in turn.
     */
    public void paintFrame(GC gc, Canvas canvas, Rectangle bounds) {

        // Draw frame
        bounds.x += FRAME_MARGIN;
        bounds.y += FRAME_MARGIN;
        bounds.height -= FRAME_MARGIN * 2;
        bounds.width -= FRAME_MARGIN * 2;

        // State colours take priority in this order: added, removed, then a change to the current
        // attribute; otherwise the normal background is used.
        Color bg = presentation.getBackgroundNormal();
        if (row.getState() == ResultSetRow.STATE_ADDED) {
            bg = presentation.getBackgroundAdded();
        } else if (row.getState() == ResultSetRow.STATE_REMOVED) {
            bg = presentation.getBackgroundDeleted();
        } else if (row.isChanged(presentation.getCurrentAttribute())) {
            bg = presentation.getBackgroundModified();
        }
        gc.setBackground(bg);
        gc.fillRectangle(bounds);
        gc.setForeground(presentation.getColorShadow());
        gc.drawRectangle(bounds);
        // Selected and edit-mode borders are drawn 1 and 2 pixels inside the outer border, so both
        // can show at once.
        if (isSelected()) {
            gc.setForeground(presentation.getColorForeground());
            gc.drawRectangle(bounds.x + 1, bounds.y + 1, bounds.width - 2, bounds.height - 2);
        }
        if (editMode) {
            gc.setForeground(presentation.getEditBorderColor());
            gc.drawRectangle(bounds.x + 2, bounds.y + 2, bounds.width - 4, bounds.height - 4);
        }

        // The second inset moves the text inside the border; the width is not reduced here.
        bounds.x += FRAME_MARGIN;
        bounds.y += FRAME_MARGIN;
        bounds.height -= FRAME_MARGIN * 2;

        // Draw header only when it is visible
        if (bounds.y + headerHeight >= 0) {
            String documentId = getDocumentId();
            gc.setForeground(presentation.getColorForeground());
            gc.setFont(presentation.getLargeFont());
            // Visual row numbers start at 0, so the label is 1-based, e.g. "[1] Document" for the
            // first row when the document has no id.
            String docId = "[" + (row.getVisualNumber() + 1) + "] " + documentId;
            Point docIdSize = gc.stringExtent(docId);
            gc.drawText(docId, bounds.x + FRAME_MARGIN, bounds.y);

            gc.setForeground(presentation.getColorShadow());
            gc.setFont(presentation.getSmallFont());
            if (document != null) {
                // The creation time, when the document has one, goes 20 pixels to the right of the
                // label.
                Date createTime = (Date) document.getDocumentProperty("createTime");
                if (createTime != null) {
                    gc.drawText(createTime.toString(), bounds.x + FRAME_MARGIN + docIdSize.x + 20, bounds.y);
                }
            }
            // The underline spans half the inset width and sits FRAME_MARGIN above the header's
            // bottom.
            gc.drawLine(bounds.x + FRAME_MARGIN, bounds.y + headerHeight - FRAME_MARGIN, bounds.x + FRAME_MARGIN + bounds.width / 2 - FRAME_MARGIN, bounds.y + headerHeight - FRAME_MARGIN);
        }
        // The header height is consumed whether or not the header was drawn, so the body keeps its
        // place while scrolling.
        bounds.y += headerHeight;
        bounds.height -= headerHeight;

        gc.setForeground(presentation.getColorForeground());
        gc.setFont(canvas.getFont());
        // In edit mode the editor widget covers the body, so the renderer does not paint it.
        if (renderer != null && !editMode) {

            renderer.paintDocument(gc, canvas, bounds);

        }
        // The background is left at the canvas colour rather than the state colour.
        gc.setBackground(canvas.getBackground());
    }

    private String getDocumentId() {
        // Falls back to the literal "Document" when there is no document or no id property.
        Object documentId = document == null ? null : document.getDocumentProperty(DBDDocument.PROP_ID);
        if (documentId == null) {
            return "Document";
        }
        return CommonUtils.toString(documentId);
    }

    public String convertToString(boolean copyHeader, DBDDisplayFormat format) {
        // Returns null with no renderer; otherwise an optional first line with the document id is
        // followed by the renderer's text in the given format.
        if (renderer != null) {
            StringBuilder buf = new StringBuilder(128);
            if (copyHeader) {
                buf.append(getDocumentId()).append("\n");
            }
            renderer.getContents(buf, this, format);
            return buf.toString();
        }
        return null;
    }

    void onMouseMove(MouseEvent e) {
        // While a drag selection is in progress the end follows the pointer and the canvas is
        // redrawn; otherwise the move goes to the renderer as a hover.
        if (selectionActive) {
            selectionEnd = createTextPosition(e);
            presentation.getControl().redraw();
        } else if (renderer != null) {
            renderer.handleMouseOver(e, createTextPosition(e));
        }
    }

    boolean handleDoubleClick(MouseEvent e) {
        if (renderer != null) {
            // A double click goes through the renderer's mouse-down handler; true means the
            // renderer took the click and may have changed its layout, so the frame is
            // re-measured.
            if (renderer.handleMouseDown(e, createTextPosition(e))) {
                updateSizesOnStructChange();
                return true;
            }
        }
        return false;
    }

    void onMouseDown(MouseEvent e) {
        // Only the first button starts a selection or reaches the renderer.
        if (e.button != 1) {
            return;
        }
        Point curPosition = createTextPosition(e);
        // The renderer gets the click first; only an unhandled click changes the selection.
        if (renderer != null && renderer.handleMouseDown(e, curPosition)) {
            updateSizesOnStructChange();
        } else {
            // MOD2 is Shift: with an existing start it extends the selection, otherwise a new
            // empty selection starts at the pointer.
            boolean shift = (e.stateMask & SWT.MOD2) != 0;
            if (shift && selectionStart != null) {
                this.selectionEnd = curPosition;
            } else {
                this.selectionStart = curPosition;
                this.selectionEnd = this.selectionStart;
            }
            this.selectionActive = true;
        }
        presentation.getControl().redraw();
    }

    void onMouseUp(MouseEvent e) {
        // Shift on release moves the end to the release point; the drag ends either way.
        boolean shift = (e.stateMask & SWT.MOD2) != 0;
        if (shift) {
            selectionEnd = createTextPosition(e);
        }
        selectionActive = false;
    }

    /**
     * Without a renderer the raw pixel point is returned.
     */
    private Point createTextPosition(MouseEvent e) {
        if (renderer == null) {
            return new Point(e.x, e.y);
        }
        // Example: e.x 50, no horizontal scroll and char width 8 give column (50 - 10) / 8 = 5;
        // e.y 100 with vertical offset 200, topOffset 250, header 30 and line height 15 give line
        // (100 - 50 - 10 - 30) / 15 = 0; Java integer division truncates, so small negative
        // results also become 0.
        return new Point(
            (e.x + presentation.getHorizontalOffset() - FRAME_MARGIN - FRAME_MARGIN) / renderer.getCharWidth(),
            (e.y + (presentation.getVerticalOffset() - topOffset) - FRAME_MARGIN - FRAME_MARGIN - headerHeight) / renderer.getLineHeight());
    }

    public void showEditor() throws DBException {
        // A second call only refocuses the existing editor.
        if (editor != null) {
            editor.setFocus();
            return;
        }

        if (document == null) {
            // A row without a document gets a new one from the presentation, so there is something
            // to edit.
            document = presentation.createNewDocument();
        }

        Canvas parent = presentation.getControl();

        buttonsPanel = new Composite(parent, SWT.TRANSPARENT);
        buttonsPanel.setLayout(new RowLayout());
        // The save button exists only when the controller reports no read-only status; the cancel
        // button is always present.
        if (presentation.getController().getReadOnlyStatus() == null) {
            Button saveButton = new Button(buttonsPanel, SWT.PUSH);
            saveButton.setText(ResultsetMessages.DocumentFrame_button_save_text);
            saveButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
                // The editor closes only on a successful save, so a failed save leaves the text
                // open for another try.
                if (saveEditorChanges()) {
                    presentation.closeEditor();
                }
            }));
        }
        Button cancelButton = new Button(buttonsPanel, SWT.PUSH);
        cancelButton.setText(ResultsetMessages.DocumentFrame_button_cancel_text);
        cancelButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
            presentation.closeEditor();
            presentation.getControl().redraw();
        }));

        editorFrame = new Composite(parent, SWT.NONE);
        editorFrame.setLayout(new FillLayout());

        // editMode is set and the presentation re-measured in edit mode before updateEditorBounds
        // reads the frame size, and that measuring needs the buttonsPanel created above.
        editMode = true;
        presentation.updateMeasures(true);

        presentation.getController().lockActionsByControl(editorFrame);
        presentation.scrollToViewport(this);
        updateEditorBounds();

        // The editor is read-only whenever the controller reports a read-only status.
        editor = presentation.createEditor(
            editorFrame,
            document,
            presentation.getController().getReadOnlyStatus() != null);

        presentation.getController().updateEditControls();
    }

    boolean saveEditorChanges() {
        // Saving first flushes the editor text to its input's storage, which is then read back as
        // UTF-8.
        editor.doSave(new NullProgressMonitor());
        if (document != null) {
            try {
                IEditorInput editorInput = editor.getEditorInput();
                IStorage inputStorage = editorInput.getAdapter(IStorage.class);
                if (inputStorage == null) {
                    throw new DBException(ResultsetMessages.DocumentFrame_e_no_storage + editorInput);
                }
                // A one-element array lets the lambda hand back the new cell value.
                Object[] newValue = new Object[] { null };
                try (Reader reader= new InputStreamReader(inputStorage.getContents(), StandardCharsets.UTF_8)) {
                    RuntimeUtils.runTask(monitor -> {
                        try {
                            DBDDocument document = this.document;
                            // A clone made by an earlier save is not used again.
                            tempDocument = null;
                            // For a cloneable document the clone is updated and becomes the new
                            // cell value; otherwise the frame's document is updated in place.
                            if (document instanceof DBDValueCloneable) {
                                tempDocument = (DBDDocument) ((DBDValueCloneable) document).cloneValue(monitor);
                            }
                            if (tempDocument != null) {
                                tempDocument.updateDocument(monitor, reader);
                                newValue[0] = tempDocument;
                            } else {
                                this.document.updateDocument(monitor, reader);
                            }
                        } catch (IOException | DBException e) {
                            throw new InvocationTargetException(e);
                        }
                    }, "Read and update document", 5000);
                }
                if (newValue[0] == null) {
                    // With no clone, the cell receives the original content when the frame was
                    // built from content, otherwise the updated document itself.
                    newValue[0] = content == null ? document : content;
                }
                DBDAttributeBinding docAttr = presentation.getCurrentAttribute();
                if (docAttr != null) {
                    // The frame's document switches to the clone only after the cell has been
                    // updated, so a failed update leaves the old document in place.
                    presentation.getController().updateCellValue(docAttr, row, null, null, newValue[0], true);
                    presentation.updateMeasures(true);

                    if (tempDocument != null) {
                        this.document = tempDocument;
                    }

                    return true;
                } else {
                    throw new DBException(ResultsetMessages.DocumentFrame_e_no_document_attribute);
                }
            } catch (Exception e) {
                // Any failure, including missing storage or a missing attribute, is shown to the
                // user and reported as false, so the editor stays open.
                DBWorkbench.getPlatformUI().showError(
                    ResultsetMessages.DocumentFrame_e_saving_doc_title,
                    ResultsetMessages.DocumentFrame_e_saving_doc_message,
                    e);
                return false;
            }
        } else {
            // Without a document there is nothing to write, and this is reported as its own error.
            DBWorkbench.getPlatformUI().showError(
                ResultsetMessages.DocumentFrame_e_null_doc_title,
                ResultsetMessages.DocumentFrame_e_null_doc_message);
            return false;
        }
    }

    public void closeEditor() {
        // Widgets are disposed only in edit mode, and each reference is cleared so the next
        // showEditor builds fresh ones; the mode flag is reset and the canvas redrawn in every
        // case.
        if (editMode) {
            if (editor != null) {
                editor.dispose();
                editor = null;
            }
            if (editorFrame != null) {
                editorFrame.dispose();
                editorFrame = null;
            }
            if (buttonsPanel != null) {
                buttonsPanel.dispose();
                buttonsPanel = null;
            }
            presentation.getController().updateEditControls();
        }
        editMode = false;
        presentation.getControl().redraw();
    }

    public void selectAll() {
        // The selection spans from the origin to the frame's size values.
        this.selectionStart = new Point(0, 0);
        this.selectionEnd = new Point(size.x, size.y);
    }

    public Point getSelection() {
        if (selectionStart == null || selectionEnd == null) {
            return new Point(0, 0);
        } else {
            // Positions become linear offsets with size.x as the row length and are returned as
            // (start, length); e.g. with size.x 100, start (3, 2) and end (7, 2) give (203, 4),
            // and an end before the start gives a negative length.
            int startOffset = (selectionStart.y) * size.x + selectionStart.x;
            int endOffset = (selectionEnd.y) * size.x + selectionEnd.x;
            return new Point(startOffset, endOffset - startOffset);
        }
    }

    public Point findText(int offset, boolean searchForward, Pattern findPattern) {
        // Returns null when there is no renderer; otherwise returns the renderer's match for the
        // pattern, searching from the offset.
        return renderer == null ? null : renderer.findText(offset, searchForward, findPattern);
    }

    public void setSelection(int offset, int length) {
        int startLine = offset / size.x;
        int startPos = offset - size.x * startLine;
        selectionStart = new Point(startPos, startLine);
        selectionEnd = new Point(startPos + length, startLine);
    }
}
