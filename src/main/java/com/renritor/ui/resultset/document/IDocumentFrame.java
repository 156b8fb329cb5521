/*
 * Read-only view of a frame for its renderer: the result-set controller, the document, the canvas
 * it is drawn on, its pixel size and top offset, and the current text selection with whether a
 * drag is in progress.
 */
package com.renritor.ui.resultset.document;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.jkiss.dbeaver.model.data.DBDDocument;
import org.jkiss.dbeaver.ui.controls.resultset.IResultSetController;

/**
 * Document frame interface
 */
public interface IDocumentFrame {
    IResultSetController getController();

    DBDDocument getDocument();

    Composite getCanvas();

    Point getSize();

    int getTopOffset();

    boolean isSelected();

    boolean isSelectionActive();

    Point getSelectionStart();

    Point getSelectionEnd();
}
