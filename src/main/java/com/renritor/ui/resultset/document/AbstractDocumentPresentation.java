/*
 * Renders result-set rows as a vertical stack of document frames painted on one scrolling canvas:
 * one frame per model row, or only the current row in record mode. refreshData rebuilds the frames
 * through initFrames, and updateMeasures lays them out top to bottom and sizes the scroll bars.
 * onPaint draws only the frames that meet the viewport and records the first visible one as
 * topFrame, which getFrameAt uses as its starting point for hit-testing. Mouse, key and scroll
 * handlers share the verticalOffset, horizontalOffset and selectedFrame fields, and these drive
 * copying, editing, dirty state and find/replace. Subclasses supply the renderer, the editor input
 * and part, and the document conversions.
 */
package com.renritor.ui.resultset.document;

import com.renritor.ui.internal.resultset.ResultsetMessages;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.text.IFindReplaceTarget;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.themes.ITheme;
import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.data.DBDAttributeBinding;
import org.jkiss.dbeaver.model.data.DBDContent;
import org.jkiss.dbeaver.model.data.DBDDisplayFormat;
import org.jkiss.dbeaver.model.data.DBDDocument;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.controls.findandreplace.FindReplaceOverlay;
import org.jkiss.dbeaver.ui.controls.resultset.AbstractPresentation;
import org.jkiss.dbeaver.ui.controls.resultset.IResultSetContext;
import org.jkiss.dbeaver.ui.controls.resultset.IResultSetController;
import org.jkiss.dbeaver.ui.controls.resultset.IResultSetEditor;
import org.jkiss.dbeaver.ui.controls.resultset.IResultSetPresentation;
import org.jkiss.dbeaver.ui.controls.resultset.IResultSetSelection;
import org.jkiss.dbeaver.ui.controls.resultset.ResultSetCopySettings;
import org.jkiss.dbeaver.ui.controls.resultset.ResultSetModel;
import org.jkiss.dbeaver.ui.controls.resultset.ResultSetPasteSettings;
import org.jkiss.dbeaver.ui.controls.resultset.ResultSetRow;
import org.jkiss.dbeaver.ui.controls.resultset.ResultsetFindReplaceOverlay;
import org.jkiss.dbeaver.ui.editors.SubEditorSite;
import org.jkiss.dbeaver.ui.editors.TextEditorUtils;
import org.jkiss.dbeaver.ui.editors.text.BaseTextEditor;
import org.jkiss.dbeaver.utils.GeneralUtils;

/**
 * AbstractDocumentPresentation
 */
public abstract class AbstractDocumentPresentation extends AbstractPresentation implements IResultSetEditor, IAdaptable
{
    /**
     * Single control hosting every frame. It is created in createPresentation, so almost every
     * other method needs that call to have run first.
     */
    private Canvas canvas;
    /**
     * Frames in display order. initFrames creates frame i at index i, and getFrameAt and findText
     * rely on this when they index the list by getFrameNumber.
     */
    private List<DocumentFrame> frames = new ArrayList<>();
    /**
     * First frame the last paint found visible. It is null until a paint finds one and is reset by
     * clearMetaData; while it is null, getFrameAt finds nothing.
     */
    private DocumentFrame topFrame = null;
    /**
     * Frame that receives Ctrl+A, mouse-up, editor, copy and find actions; null when nothing is
     * selected.
     */
    private DocumentFrame selectedFrame;
    /**
     * Pixel offset of the view into the stacked frames. onVerticalScroll keeps it equal to the
     * vertical scroll bar selection.
     */
    private int verticalOffset = 0;
    private int horizontalOffset = 0;
    /**
     * Graphics context used only to measure frames in updateMeasures, so sizes can be computed
     * outside a paint event. It is disposed with the canvas.
     */
    private GC sizingGC;
    private ScrollBar vScroll;
    private ScrollBar hScroll;

    // Cached colors and fonts
    private Color colorShadow;
    private Color colorForeground;
    private Color editBorderColor;
    private Font normalFont, largeFont, smallFont;

    /**
     * Loaded from the theme in applyThemeSettings and handed to frames through the package getters
     * below.
     */
    private Color backgroundAdded;
    private Color backgroundDeleted;
    private Color backgroundModified;
    private Color backgroundNormal;

    /**
     * Created in the constructor, so getAdapter can return it before the control exists.
     */
    private final DocumentFindReplaceTarget findReplaceTarget;
    private FindReplaceOverlay findReplaceOverlay;

    protected AbstractDocumentPresentation() {
        this.findReplaceTarget = new DocumentFindReplaceTarget(this);
    }

    Color getColorShadow() {
        return colorShadow;
    }

    Color getColorForeground() {
        return colorForeground;
    }

    Color getEditBorderColor() {
        return editBorderColor;
    }

    Font getLargeFont() {
        return largeFont;
    }

    Font getSmallFont() {
        return smallFont;
    }

    /**
     * Answers only IFindReplaceTarget; any other adapter class yields null.
     */
    public <T> T getAdapter(Class<T> adapter) {
        if (adapter == IFindReplaceTarget.class)
            return adapter.cast(findReplaceTarget);
        return null;
    }

    @Override
    public void createPresentation(@NotNull IResultSetController controller, @NotNull Composite parent) {
        super.createPresentation(controller, parent);

        UIUtils.createHorizontalLine(parent);
        // Scrolling area
        canvas = new Canvas(parent, SWT.V_SCROLL | SWT.H_SCROLL | SWT.DOUBLE_BUFFERED);
        canvas.setLayoutData(new GridData(GridData.FILL_BOTH));
        sizingGC = new GC(canvas);

        colorShadow = canvas.getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW);
        colorForeground = controller.getDefaultForeground();
        editBorderColor = canvas.getDisplay().getSystemColor(SWT.COLOR_RED);
        // Needs the canvas to exist, because computeFonts ends by setting the canvas font.
        computeFonts();

        vScroll = canvas.getVerticalBar();
        // Both bars start visible; updateMeasures later hides the horizontal one when the widest
        // frame fits the client width.
        vScroll.setVisible(true);
        hScroll = canvas.getHorizontalBar();
        hScroll.setVisible(true);

        canvas.addPaintListener(this::onPaint);
        // This resize hook only moves an open editor. The SWT.Resize listener below re-measures
        // the frames and redraws.
        canvas.addControlListener(ControlListener.controlResizedAdapter(this::onResize));
        canvas.addMouseMoveListener(this::onMouseMove);
        canvas.addMouseListener(new MouseListener() {
            @Override
            public void mouseDoubleClick(MouseEvent e) {
                onMouseDoubleClick(e);
            }

            @Override
            public void mouseDown(MouseEvent e) {
                onMouseDown(e);
            }

            @Override
            public void mouseUp(MouseEvent e) {
                onMouseUp(e);
            }
        });

        // Only keyPressed does work; see onKeyPressed for the scrolling keys.
        canvas.addKeyListener(new KeyListener() {
            @Override
            public void keyPressed(KeyEvent e) {
                onKeyPressed(e);
            }

            @Override
            public void keyReleased(KeyEvent e) {
                onKeyReleased(e);
            }
        });


        // User scrolling reaches the offsets only through these handlers, which copy the bar
        // selection into the offset fields.
        vScroll.addSelectionListener(SelectionListener.widgetSelectedAdapter(
            e -> onVerticalScroll()));
        hScroll.addSelectionListener(SelectionListener.widgetSelectedAdapter(
            e -> onHorizontalScroll()));

        canvas.addListener(SWT.Resize, (Event event) -> {
            updateMeasures(true);
            canvas.redraw();
        });

        canvas.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                onFocusGain(e);
            }
        });

        registerContextMenu();
        trackPresentationControl();
        TextEditorUtils.enableHostEditorKeyBindingsSupport(controller.getSite(), canvas);

        // Only the fonts and the sizing GC are created here. The colors come from the system, the
        // theme or the controller, so they are not disposed.
        canvas.addDisposeListener(e -> {
            UIUtils.dispose(largeFont);
            UIUtils.dispose(smallFont);
            UIUtils.dispose(normalFont);
            UIUtils.dispose(sizingGC);
        });

        applyCurrentThemeSettings();

        // find replace
        findReplaceOverlay = new ResultsetFindReplaceOverlay(controller.getSite().getPart(), canvas, findReplaceTarget, this) {
            protected boolean hasSelectionBoundsConflict(ISelection selection, Rectangle bounds) {
                DocumentFrame selectedFrame = findSelectedFrame();
                return selectedFrame == null || selectedFrame.getBounds(canvas.getClientArea()).intersects(bounds);
            }
        };
        // The overlay starts from the model's current quick filter.
        findReplaceOverlay.setFilterState(controller.getModel().getQuickFilter());
    }

    @Nullable
    public FindReplaceOverlay getFindReplaceOverlay() {
        return findReplaceOverlay;
    }

    /**
     * Builds three fonts from the monospace family: normal takes the result-set font's height,
     * large is normal in bold plus 4, and small is normal minus 1. For a result-set font of height
     * 10 this gives 10, 14 bold and 9. The old fonts are disposed first because each theme change
     * calls this again.
     */
    private void computeFonts() {
        UIUtils.dispose(largeFont);
        UIUtils.dispose(smallFont);
        UIUtils.dispose(normalFont);

        final ITheme currentTheme = UIUtils.getCurrentTheme();
        Font rsFont = currentTheme.getFontRegistry().get("org.jkiss.dbeaver.sql.resultset.font");
        Font monospaceFont = UIUtils.getMonospaceFont();
        FontData[] fontData = monospaceFont.getFontData();
        // Only the first FontData entry of each font is used.
        fontData[0].setHeight(rsFont.getFontData()[0].getHeight());
        normalFont = new Font(monospaceFont.getDevice(), fontData[0]);
        fontData = normalFont.getFontData();
        fontData[0].setStyle(fontData[0].getStyle() | SWT.BOLD);
        fontData[0].setHeight(fontData[0].getHeight() + 4);
        largeFont = new Font(normalFont.getDevice(), fontData[0]);
        // Reads the data back from normalFont, so the small font does not inherit the bold style
        // and +4 height set just above.
        fontData = normalFont.getFontData();
        fontData[0].setHeight(fontData[0].getHeight() - 1);
        smallFont = new Font(normalFont.getDevice(), fontData[0]);
        // onPaint hands this canvas font to the paint GC.
        canvas.setFont(normalFont);
    }

    @Override
    protected void applyThemeSettings(@NotNull ITheme currentTheme) {
        backgroundAdded = currentTheme.getColorRegistry().get("org.jkiss.dbeaver.sql.resultset.color.cell.new.background");
        backgroundDeleted = currentTheme.getColorRegistry().get("org.jkiss.dbeaver.sql.resultset.color.cell.deleted.background");
        backgroundModified = currentTheme.getColorRegistry().get("org.jkiss.dbeaver.sql.resultset.color.cell.modified.background");
        backgroundNormal = controller.getDefaultBackground();

        computeFonts();

        updateMeasures(true);
    }

    /**
     * Arrow keys move by the scroll increment (32, set in updateMeasures) and page keys by the
     * page increment (client height). Both are clamped to 0 and the maximum; Home and End jump to
     * either end. A setSelection call made in code sends no SWT selection event, so each case
     * calls onVerticalScroll itself. Example: selection 100 with Up gives 68, while selection 10
     * with Up gives 0.
     */
    private void onKeyPressed(KeyEvent e) {
        switch (e.keyCode) {
            case SWT.ARROW_UP:
                vScroll.setSelection(Math.max(0, vScroll.getSelection() - vScroll.getIncrement()));
                onVerticalScroll();
                break;
            case SWT.ARROW_DOWN:
                vScroll.setSelection(Math.min(vScroll.getMaximum(), vScroll.getSelection() + vScroll.getIncrement()));
                onVerticalScroll();
                break;
            case SWT.PAGE_UP:
                vScroll.setSelection(Math.max(0, vScroll.getSelection() - vScroll.getPageIncrement()));
                onVerticalScroll();
                break;
            case SWT.PAGE_DOWN:
                vScroll.setSelection(Math.min(vScroll.getMaximum(), vScroll.getSelection() + vScroll.getPageIncrement()));
                onVerticalScroll();
                break;
            case SWT.HOME:
                vScroll.setSelection(0);
                onVerticalScroll();
                break;
            case SWT.END:
                vScroll.setSelection(vScroll.getMaximum());
                onVerticalScroll();
                break;
            // Ctrl+A selects all text of the selected frame only; with no selection the key is
            // ignored.
            case 'a':
                if (selectedFrame != null && (e.stateMask & SWT.CTRL) != 0) {
                    selectedFrame.selectAll();
                    canvas.redraw();
                }
        }
    }

    private void onKeyReleased(KeyEvent e) {

    }

    /**
     * The early return skips a redraw when the value is unchanged. An open editor is repositioned
     * so it moves with its frame.
     */
    private void onVerticalScroll() {
        if (verticalOffset == vScroll.getSelection()) {
            return;
        }
        verticalOffset = vScroll.getSelection();
        if (selectedFrame != null) {
            selectedFrame.updateEditorBounds();
        }
        canvas.redraw();
    }

    private void onHorizontalScroll() {
        if (horizontalOffset == hScroll.getSelection()) {
            return;
        }
        horizontalOffset = hScroll.getSelection();
        if (selectedFrame != null) {
            selectedFrame.updateEditorBounds();
        }
        canvas.redraw();
    }

    /**
     * Frames lie in ascending top offset, so the loop can skip frames that end above the view and
     * stop at the first one below it. Example: offset 400, page 300. A frame at 0 with height 350
     * is skipped (350 < 400). A frame at 350 with height 200 is drawn and becomes topFrame. A
     * frame at 750 stops the loop (750 - 400 = 350 > 300).
     */
    private void onPaint(PaintEvent e) {
        final Rectangle clientArea = canvas.getClientArea();
        final int pageHeight = clientArea.height;
        e.gc.setFont(canvas.getFont());
        // Reset on every paint, so topFrame always matches the current scroll position.
        topFrame = null;

        for (DocumentFrame frame : frames) {
            if (frame.getTopOffset() + frame.getSize().y < verticalOffset) {
                // Frame before view - skip
                continue;
            }
            if (frame.getTopOffset() - verticalOffset > pageHeight) {
                // Frame below view - stop
                break;
            }
            if (topFrame == null) {
                topFrame = frame;
            }

            Rectangle bounds = frame.getBounds(clientArea);
            frame.paintFrame(e.gc, canvas, bounds);
        }

    }

    private void onResize(ControlEvent e) {
        if (selectedFrame != null) {
            selectedFrame.updateEditorBounds();
        }
    }

    /**
     * Mouse moves go only to the frame under the pointer; empty space is ignored.
     */
    private void onMouseMove(MouseEvent e) {
        DocumentFrame frame = getFrameAt(e.x, e.y);
        if (frame != null) {
            frame.onMouseMove(e);
        }
    }

    /**
     * Focus is forced unless the canvas has the NO_FOCUS style, so that later keys reach
     * onKeyPressed.
     */
    private void onMouseDown(MouseEvent e) {
        if ((canvas.getStyle() & SWT.NO_FOCUS) != SWT.NO_FOCUS) {
            canvas.forceFocus();
        }

        final DocumentFrame newSelection = getFrameAt(e.x, e.y);
        // closeEditor acts on the old selectedFrame, so it must run before the field is replaced.
        // Clicking the same frame keeps its editor open.
        if (newSelection != selectedFrame) {
            closeEditor();
        }
        // Becomes null when the click lands on empty space; listeners are still notified below.
        selectedFrame = newSelection;

        if (selectedFrame != null) {
            // Keeps the controller's current row in step with the clicked frame; redraw and
            // edit-control updates happen only when the row actually changes.
            if (getController().getCurrentRow() != selectedFrame.getRow()) {
                getController().setCurrentRow(selectedFrame.getRow());
                getController().updateEditControls();
                canvas.redraw();
            }
            selectedFrame.onMouseDown(e);
        }
        fireSelectionChanged(getSelection());
    }

    private void onMouseUp(MouseEvent e) {
        if (selectedFrame != null) {
            selectedFrame.onMouseUp(e);
        }
    }

    private void onMouseDoubleClick(MouseEvent e) {
        // A frame that handles the double-click itself stops the editor from opening.
        if (selectedFrame != null && selectedFrame.handleDoubleClick(e)) {
            return;
        }
        showEditor();
    }

    private void onFocusGain(FocusEvent e) {

    }

    Color getBackgroundNormal() {
        return backgroundNormal;
    }

    Color getBackgroundModified() {
        return backgroundModified;
    }

    Color getBackgroundDeleted() {
        return backgroundDeleted;
    }

    Color getBackgroundAdded() {
        return backgroundAdded;
    }

    /**
     * Scrolls only when the row's offset lies outside the visible area. It then aligns the bottom
     * of the whole frame with the bottom of the view, unless the row would stay above the view:
     * then the row goes to the top. A frame at 500 with height 300 in a 200-pixel view gives
     * selection 600 for a row at 650, and 520 for a row at 520.
     */
    private void showFrame(DocumentFrame frame, int frameRow) {
        int vOffset = frame.getTopOffset() + frame.getRowOffset(frameRow);
        if (vOffset < verticalOffset || vOffset > verticalOffset + canvas.getClientArea().height) {
            vScroll.setSelection(Math.min(vOffset, frame.getTopOffset() + frame.getSize().y - canvas.getClientArea().height));
            onVerticalScroll();
        }
    }

    /**
     * Matches the controller's current row by identity against each frame. Returns null when there
     * is no current row or no frame holds it, for example before frames are built.
     */
    private DocumentFrame findSelectedFrame() {
        final ResultSetRow currentRow = controller.getCurrentRow();
        if (currentRow == null) {
            return null;
        }
        for (DocumentFrame frame : frames) {
            if (frame.getRow() == currentRow) {
                return frame;
            }
        }
        return null;
    }

    /**
     * Converts y to document coordinates by adding verticalOffset, then tests frames from
     * topFrame's index onward; x is passed without translation. Example: a click at y 40 with
     * offset 500 tests position 540. Returns null before the first paint sets topFrame.
     */
    private DocumentFrame getFrameAt(int x, int y) {
        if (topFrame == null) {
            return null;
        }
        int posY = verticalOffset + y;
        for (int i = topFrame.getFrameNumber(); i < frames.size(); i++) {
            DocumentFrame frame = frames.get(i);
            if (frame.isInPosition(x, posY)) {
                return frame;
            }
        }
        return null;
    }

    int getVerticalOffset() {
        return verticalOffset;
    }

    int getHorizontalOffset() {
        return horizontalOffset;
    }

    Point getHorizontalScrollSize() {
        return hScroll.getSize();
    }

    /**
     * In record mode, clears all frames and resets the offsets, then builds one frame, numbered 0,
     * for the current row; with no current row there are no frames. Otherwise an append keeps the
     * existing frames and adds frames for rows from frames.size() up to the row count. For
     * example, 50 frames and 80 model rows add frames 50 to 79. Without append, every frame is
     * rebuilt.
     */
    private void initFrames(boolean append) {
        if (controller.isRecordMode()) {
            clearFrames();
            clearMetaData();
            if (getController().getCurrentRow() != null) {
                DocumentFrame frame = new DocumentFrame(this, 0);
                frame.setRow(getDocumentAttribute(), getController().getCurrentRow());
                frames.add(frame);
            }
        } else {
            int firstRow = 0;
            if (!append) {
                clearFrames();
            } else {
                firstRow = frames.size();
            }

            ResultSetModel model = controller.getModel();
            final int frameCount = model.getRowCount();
            for (int i = firstRow; i < frameCount; i++) {
                DocumentFrame frame = new DocumentFrame(this, i);
                frame.setRow(getDocumentAttribute(), model.getRow(i));
                frames.add(frame);
            }
        }

        updateMeasures(true);
    }

    /**
     * Stacks the frames: each top offset is the sum of the heights before it, and the content
     * width is the widest frame. Example: heights 120, 80, 200 give tops 0, 120, 200 and a total
     * of 400. Without refresh only the top offsets are reassigned. With refresh each frame is
     * re-measured in its current edit mode, and the scroll ranges are reset with the page equal to
     * the client size and an increment of 32.
     */
    void updateMeasures(boolean refresh) {
        final Rectangle clientArea = canvas.getClientArea();
        final int pageHeight = clientArea.height;
        final int pageWidth = clientArea.width;

        int totalHeight = 0;
        int maxWidth = 0;
        for (DocumentFrame frame : frames) {
            frame.setTopOffset(totalHeight);
            if (refresh) {
                frame.updateSizes(sizingGC, frame.isEditMode());
            }
            final Point frameSize = frame.getSize();
            totalHeight += frameSize.y;
            maxWidth = Math.max(maxWidth, frameSize.x);
        }

        if (refresh) {
            // Update scrolls
            vScroll.setValues(vScroll.getSelection(), 0, totalHeight, pageHeight, 32, pageHeight);
            hScroll.setValues(hScroll.getSelection(), 0, maxWidth, pageWidth, 32, pageWidth);
            hScroll.setVisible(maxWidth > pageWidth);

            // Called after setValues so the offsets pick up any clamped selection and the editor
            // follows.
            onHorizontalScroll();
            onVerticalScroll();
        }
    }

    /**
     * Disposes every frame, drops the selection and notifies listeners of the now empty selection.
     */
    private void clearFrames() {
        for (DocumentFrame frame : frames) {
            frame.dispose();
        }
        frames.clear();
        selectedFrame = null;
        fireSelectionChanged(getSelection());
    }

    @NotNull
    @Override
    public Canvas getControl() {
        return canvas;
    }

    @Override
    public void refreshData(boolean refreshMetadata, boolean append, boolean keepState) {
        // Painting is suspended while frames are rebuilt; the finally block restores it even if
        // building throws.
        canvas.setRedraw(false);
        try {
            initFrames(append);
        } finally {
            canvas.setRedraw(true);
        }
    }

    @Override
    public void formatData(boolean refreshData) {

    }

    @Override
    public void clearMetaData() {
        topFrame = null;
        verticalOffset = 0;
        horizontalOffset = 0;
    }

    @Override
    public void updateValueView() {

    }

    @Override
    public void changeMode(boolean recordMode) {

    }

    @Override
    public void scrollToRow(IResultSetPresentation.RowPosition position) {
        closeEditor();
        super.scrollToRow(position);

        selectedFrame = findSelectedFrame();
        if (selectedFrame != null) {
            showFrame(selectedFrame, 0);
        }
        fireSelectionChanged(getSelection());
    }

    @Override
    public DBDAttributeBinding getCurrentAttribute() {
        return getDocumentAttribute();
    }

    @NotNull
    @Override
    public Map<Transfer, Object> copySelection(@NotNull ResultSetCopySettings settings) {
        // Copies the selected frame's text using the header flag and format from the settings.
        // With no selection the map is empty, so nothing is copied.
        if (selectedFrame != null) {
            return Collections.singletonMap(
                TextTransfer.getInstance(),
                selectedFrame.convertToString(settings.isCopyHeader(), settings.getFormat()));
        } else {
            return Collections.emptyMap();
        }
    }

    /**
     * Prefers the model's document attribute, falls back to an IResultSetContext adapted from the
     * controller, and returns null when neither gives one.
     */
    private DBDAttributeBinding getDocumentAttribute() {
        DBDAttributeBinding documentAttribute = controller.getModel().getDocumentAttribute();
        if (documentAttribute != null) {
            return documentAttribute;
        }
        IResultSetContext context = GeneralUtils.adapt(controller, IResultSetContext.class);
        if (context != null) {
            return context.getDocumentAttribute();
        }
        return null;
    }

    IEditorPart createEditor(Composite parent, DBDDocument document, boolean readOnly)
        throws DBException {
        // The editor runs on a sub-site of the controller's site.
        IEditorSite site = new SubEditorSite(controller.getSite());
        final IEditorInput editorInput = createEditorInput(document, readOnly);
        IEditorPart editor = createEditorPart();
        try {
            // If init fails, the part is disposed and the failure is wrapped in a DBException;
            // createPartControl is then never reached.
            editor.init(site, editorInput);
        } catch (PartInitException e) {
            editor.dispose();
            throw new DBException(ResultsetMessages.AbstractDocumentPresentation_e_cannot_init_document, e);
        }

        editor.createPartControl(parent);

        // Text editors get host key bindings, word wrap and permanent scroll bars, and Esc closes
        // the editor through closeEditor.
        if (editor instanceof BaseTextEditor) {
            final BaseTextEditor textEditor = (BaseTextEditor) editor;
            final StyledText textWidget = textEditor.getTextViewer().getTextWidget();
            TextEditorUtils.enableHostEditorKeyBindingsSupport(controller.getSite(), textWidget);
            textWidget.setWordWrap(true);
            textWidget.setAlwaysShowScrollBars(true);
            textWidget.addKeyListener(new KeyAdapter() {
                @Override
                public void keyPressed(KeyEvent e) {
                    switch (e.keyCode) {
                        case SWT.ESC:
                            closeEditor();
                            break;
                    }
                }
            });
        }

        // The parent is laid out before focusing so the new editor control already has its size.
        parent.layout();
        editor.setFocus();
        return editor;
    }

    /**
     * Does nothing when the controller is read-only or nothing is selected. Open failures are
     * shown in an error dialog rather than thrown.
     */
    private void showEditor() {
        if (getController().isReadOnly()) {
            return;
        }
        if (selectedFrame != null) {
            try {
                selectedFrame.showEditor();
            } catch (DBException ex) {
                DBWorkbench.getPlatformUI().showError(
                    ResultsetMessages.AbstractDocumentPresentation_e_editor_open_title,
                    ResultsetMessages.AbstractDocumentPresentation_e_editor_open_message,
                    ex);
            }
        }
    }

    /**
     * Brings the whole frame into view. A frame above the view is top-aligned; a frame whose
     * bottom lies below the view is bottom-aligned. Example: a 200-high view at offset 100 and a
     * frame at 250 with height 100 gives bottom 350 > 300, so the offset becomes 150. The field
     * and the bar are set together, so a later onVerticalScroll sees no change; this method itself
     * does not redraw or move the editor.
     */
    void scrollToViewport(DocumentFrame frame) {
        final Rectangle clientArea = getControl().getClientArea();

        if (frame.getTopOffset() < verticalOffset) {
            verticalOffset = frame.getTopOffset();
            vScroll.setSelection(verticalOffset);
        } else if (frame.getTopOffset() + frame.getSize().y > verticalOffset + clientArea.height) {
            verticalOffset = frame.getTopOffset() + frame.getSize().y - clientArea.height;
            vScroll.setSelection(verticalOffset);
        }
        // Any horizontal scroll is reset to the left edge.
        if (horizontalOffset > 0) {
            horizontalOffset = 0;
            hScroll.setSelection(horizontalOffset);
        }
    }

    @Override
    public void applyChanges() {
        if (selectedFrame != null && selectedFrame.getEditor() != null) {
            selectedFrame.saveEditorChanges();
            closeEditor();
        }
        super.applyChanges();
    }

    @Override
    public void rejectChanges() {
        if (selectedFrame != null) {
            // Closes the frame's editor without saving its content.
            selectedFrame.closeEditor();
        }
    }

    /**
     * Frames are re-measured because a frame is sized in its edit mode, so closing the editor can
     * change its height. The dirty flag is refreshed even with no selection.
     */
    void closeEditor() {
        if (selectedFrame != null) {
            selectedFrame.closeEditor();
            updateMeasures(true);
            canvas.redraw();
        }
        getController().updateDirtyFlag();
    }

    @Override
    public boolean isDirty() {
        return selectedFrame != null && selectedFrame.isEditMode();
    }

    /**
     * Serializes the document to text and encodes it as UTF-8. Any exception is returned as bytes
     * of an error message with the stack trace instead of being thrown.
     */
    protected byte[] convertDocumentToData(DBDDocument document) {
        try {
            StringWriter writer = new StringWriter();
            document.serializeDocument(new VoidProgressMonitor(), writer);
            return writer.toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            StringWriter buf = new StringWriter();
            e.printStackTrace(new PrintWriter(buf, true));
            return ("Error transforming document: " + buf.toString()).getBytes();
        }
    }

    @Override
    public Control openValueEditor(boolean inline) {
        if (selectedFrame != null) {
            showEditor();
            return selectedFrame.getEditorFrame();
        }
        return null;
    }

    @Override
    public void pasteFromClipboard(ResultSetPasteSettings settings) {

    }

    @Override
    public ISelection getSelection() {
        if (selectedFrame == null) {
            return new StructuredSelection();
        }
        return new DocumentSelection();
    }

    @Override
    public void setSelection(ISelection selection) {
        if (selection instanceof IStructuredSelection) {
            Object firstElement = ((IStructuredSelection) selection).getFirstElement();
            if (firstElement instanceof DocumentFrame) {
                this.selectedFrame = (DocumentFrame) firstElement;
            }
            fireSelectionChanged(getSelection());
        }
    }

    Point getTextSelection() {
        // Returns (0, 0) when no frame is selected.
        return selectedFrame == null ? new Point(0, 0) : selectedFrame.getSelection();
    }

    void setTextSelection(int offset, int length) {
        if (selectedFrame != null) {
            selectedFrame.setSelection(offset, length);
        }
    }

    /**
     * Returns "" when nothing is selected or the start and end are unset or equal. Otherwise it
     * returns the frame's text in UI format without a header.
     */
    String getSelectionText() {
        if (selectedFrame != null) {
            Point selectionStart = selectedFrame.getSelectionStart();
            Point selectionEnd = selectedFrame.getSelectionEnd();
            if (selectionStart != null && selectionEnd != null && !selectionStart.equals(selectionEnd)) {
                return selectedFrame.convertToString(false, DBDDisplayFormat.UI);
            }
        }
        return "";
    }

    /**
     * With no selection the search starts at the first frame. The selected frame is searched from
     * the offset first; on a miss its text selection is cleared and the later frames are searched
     * from offset 0. The first match makes that frame selected and its row current. Reaching the
     * last frame moves the selection back to frame 0 and returns -1 without searching it. Example:
     * with three frames and misses in frames 1 and 2, frame 0 becomes selected and -1 is returned.
     */
    int findText(int offset, boolean searchForward, Pattern findPattern) {
        if (selectedFrame == null && !frames.isEmpty()) {
            selectedFrame = frames.get(0);
            fireSelectionChanged(getSelection());
        }
        if (selectedFrame != null) {
            Point nextOffset = selectedFrame.findText(offset, searchForward, findPattern);
            if (nextOffset != null) {
                return showFoundText(nextOffset);
            } else {
                selectedFrame.setSelection(0, 0);
            }
        }
        if (selectedFrame != null && !frames.isEmpty()) {
            // Later frames are searched from their start, not from the original offset.
            offset = 0;
            DocumentFrame nextFrame = selectedFrame;
            Point nextOffset;
            do {
                int nextFrameNum = nextFrame.getFrameNumber() + 1;
                if (nextFrameNum >= frames.size()) {
                    selectedFrame = frames.get(0);
                    getController().setCurrentRow(selectedFrame.getRow());
                    fireSelectionChanged(getSelection());
                    return -1;
                }
                nextFrame = frames.get(nextFrameNum);
                nextOffset = nextFrame.findText(offset, searchForward, findPattern);
            } while (nextOffset == null);

            selectedFrame = nextFrame;
            getController().setCurrentRow(nextFrame.getRow());
            fireSelectionChanged(getSelection());
            return showFoundText(nextOffset);
        }

        return -1;
    }

    /**
     * x is the match offset and y its length. The row number is x divided by the frame width,
     * minus one when positive; for example, offset 450 with width 200 gives 2, then 1. The match
     * is selected, the frame is scrolled to that row and redrawn, and the offset is returned.
     */
    private int showFoundText(Point nextOffset) {
        int rowNumber = nextOffset.x / selectedFrame.getSize().x;
        if (rowNumber > 0) {
            rowNumber--;
        }
        setTextSelection(nextOffset.x, nextOffset.y);
        showFrame(selectedFrame, rowNumber);
        canvas.redraw();
        return nextOffset.x;
    }

    void redraw() {
        canvas.redraw();
    }

    ////////////////////////////////////////////////
    // Abstracts

    protected abstract IDocumentRenderer createRenderer(IDocumentFrame frame);

    /**
     * Input for the editor that createEditor opens; readOnly is passed through from that call.
     */
    protected abstract IEditorInput createEditorInput(DBDDocument document, boolean readOnly);

    /**
     * Must return a new part on each call; createEditor initializes it and disposes it if init
     * fails.
     */
    protected abstract IEditorPart createEditorPart()
        throws DBException;

    public abstract DBDDocument createDocumentFromContent(DBDContent content);

    protected abstract DBDDocument createNewDocument()
        throws DBException;

    /**
     * The element is the frame captured at construction. getSelectedRows and getElementRow read
     * the live selectedFrame field instead, so they follow later selection changes.
     */
    private class DocumentSelection extends StructuredSelection implements IResultSetSelection {
        DocumentSelection() {
            super(AbstractDocumentPresentation.this.selectedFrame);
        }

        @Override
        public IResultSetController getController() {
            return controller;
        }

        @Override
        public List<DBDAttributeBinding> getSelectedAttributes() {
            // The only attribute is the document attribute; the list is empty when there is none.
            DBDAttributeBinding currentAttribute = getCurrentAttribute();
            return currentAttribute == null ? Collections.emptyList() : Collections.singletonList(currentAttribute);
        }

        @Override
        public List<ResultSetRow> getSelectedRows() {
            return Collections.singletonList(selectedFrame.getRow());
        }

        @Override
        public DBDAttributeBinding getElementAttribute(Object element) {
            // Every element maps to the same document attribute.
            return getCurrentAttribute();
        }

        @Override
        public ResultSetRow getElementRow(Object element) {
            return selectedFrame.getRow();
        }
    }
}
