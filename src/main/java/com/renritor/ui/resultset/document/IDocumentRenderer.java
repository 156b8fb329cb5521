/*
 * Measures, paints and exports one document inside a frame, and answers mouse events and text
 * searches for it. DocumentFrame passes the mouse handlers positions as columns and lines derived
 * from getCharWidth and getLineHeight; when handleMouseDown returns true, DocumentFrame
 * re-measures itself.
 */
package com.renritor.ui.resultset.document;

import java.util.regex.Pattern;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.jkiss.dbeaver.model.data.DBDDisplayFormat;

/**
 * Document renderer
 */
public interface IDocumentRenderer {

    Point computeSize(GC gc);

    int getLineHeight();

    int getCharWidth();

    void paintDocument(GC gc, Canvas canvas, Rectangle bounds);

    void createEditor(Canvas canvas, Rectangle bounds);

    void dispose();

    void getContents(StringBuilder buf, IDocumentFrame frame, DBDDisplayFormat format);

    boolean handleMouseDown(MouseEvent e, Point position);

    boolean handleMouseOver(MouseEvent e, Point position);

    Point findText(int offset, boolean searchForward, Pattern findPattern);

}
