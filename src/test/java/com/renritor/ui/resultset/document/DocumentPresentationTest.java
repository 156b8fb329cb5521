/*
 * Tests the JSON and XML document presentations in a ResultSetViewer over a document file. open
 * writes the file into a temporary directory, builds an 800x900 shell, loads the data and drains
 * events. Helpers then send mouse and key events at a fixed point, open the inline editor with a
 * double click, press Save, and read row 0's value with whitespace removed. Tests cover rendering
 * as copied by copySelection, find, limits set on the JSON preference page, and edits that are
 * applied or rejected in both the model and the file.
 */
package com.renritor.ui.resultset.document;

import static org.junit.jupiter.api.Assertions.*;
import static com.renritor.ui.Widgets.find;
import static com.renritor.ui.Widgets.onDialog;

import com.renritor.ui.internal.preferences.PrefPageResultSetPresentationJSON;
import com.renritor.ui.internal.resultset.json.JSONPresentation;
import com.renritor.ui.internal.resultset.xml.XMLPresentation;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.jkiss.dbeaver.ext.docfile.DocumentFileDataSource;
import org.jkiss.dbeaver.model.preferences.DBPPreferenceStore;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.controls.resultset.ResultSetCopySettings;
import org.jkiss.dbeaver.ui.controls.resultset.ResultSetViewer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DocumentPresentationTest {

    @TempDir
    Path dir;
    Shell shell;
    ResultSetViewer viewer;
    AbstractDocumentPresentation presentation;

    /**
     * The presentation field is set before the viewer is built, because pump and mouse use it. The
     * shell is sized and opened before pump so layout and painting take place.
     */
    void open(AbstractDocumentPresentation presentation, String name, String text) throws Exception {
        Path file = dir.resolve(name);
        Files.writeString(file, text);
        shell = new Shell(Display.getDefault());
        shell.setLayout(new FillLayout());
        shell.setSize(800, 900);
        this.presentation = presentation;
        viewer = new ResultSetViewer(shell, new DocumentFileDataSource(file), presentation);
        viewer.refreshData();
        shell.open();
        pump();
    }

    /**
     * update() forces pending paints of the control first; the loop then drains queued events
     * without blocking.
     */
    void pump() {
        presentation.getControl().update();
        while (Display.getDefault().readAndDispatch()) {
        }
    }

    /**
     * Sends a left-button event at (300, 60), a point taken to fall on the first rendered document
     * at this shell size, then pumps so the handlers' work finishes.
     */
    void mouse(int type) {
        Event event = new Event();
        event.x = 300;
        event.y = 60;
        event.button = 1;
        presentation.getControl().notifyListeners(type, event);
        pump();
    }

    /**
     * Clicks to focus the control, sends Ctrl+A, then reads the plain-text entry that
     * copySelection returns with default settings.
     */
    String copyAll() {
        mouse(SWT.MouseDown);
        Event key = new Event();
        key.keyCode = 'a';
        key.stateMask = SWT.CTRL;
        presentation.getControl().notifyListeners(SWT.KeyDown, key);
        return (String) presentation.copySelection(new ResultSetCopySettings()).get(TextTransfer.getInstance());
    }

    /**
     * The double click opens the editor, taken as the first StyledText in the shell. The new text
     * changes nothing until save or applyChanges runs.
     */
    StyledText edit(String text) {
        mouse(SWT.MouseDown);
        mouse(SWT.MouseDoubleClick);
        StyledText editor = find(shell, StyledText.class).getFirst();
        editor.setText(text);
        return editor;
    }

    /**
     * Finds the button labelled exactly "Save" and sends it a Selection; throws
     * NoSuchElementException if there is none.
     */
    void save() {
        find(shell, Button.class).stream().filter(b -> b.getText().equals("Save")).findFirst().orElseThrow()
            .notifyListeners(SWT.Selection, new Event());
    }

    /**
     * Removing all whitespace makes comparisons ignore how the value is formatted.
     */
    String rowValue() {
        return viewer.getModel().getRow(0).getValues()[0].toString().replaceAll("\\s+", "");
    }

    @AfterEach
    void close() {
        shell.dispose();
    }

    @Test
    void jsonDocumentRendersAsIndentedTextAndCopies() throws Exception {
        // The input has an escaped quote in a value, a nested array and an object with a "$oid"
        // member. The expected text has unquoted keys, four-space indents, and the $oid object
        // shown as oid("f0").
        open(new JSONPresentation(), "rows.json", "[{\"name\": \"a\\\"b\", \"tags\": [1, 2], \"sub\": {\"x\": 1.5, \"id\": {\"$oid\": \"f0\"}}}]");
        assertEquals("""
            {
                name: "a\\"b",
                tags: [
                    1,
                    2
                ],
                sub: {
                    x: 1.5,
                    id: oid("f0")
                }
            }""", copyAll());
    }

    @Test
    void xmlDocumentRendersWithAttributesAndRejectKeepsApplied() throws Exception {
        // The copy shows only the doc element: the outer element and the comment are left out, and
        // the &amp; entity stays escaped.
        open(new XMLPresentation(), "docs.xml", "<docs><!--kept--><doc id=\"7\" kind=\"a&amp;b\"><name>x</name><e/></doc></docs>");
        assertEquals("<doc id=\"7\" kind=\"a&amp;b\">\n    <name>x</name>\n    <e/>\n</doc>", copyAll());

        edit("<doc id=\"8\"/>");
        // Applying writes back to the file: the comment and outer element are kept and the doc
        // element is replaced.
        viewer.applyChanges();
        assertEquals("<docs><!--kept--><docid=\"8\"/></docs>", Files.readString(dir.resolve("docs.xml")).replaceAll("\\s+", ""));

        // This edit is only saved to the row, so rejecting it brings the row back to the last
        // applied value, id 8.
        edit("<doc id=\"9\"/>");
        save();
        viewer.rejectChanges();
        assertEquals("<docid=\"8\"/>", rowValue());
    }

    @Test
    void findSelectsFirstMatchOfLineAndScrollsToIt() throws Exception {
        // One "Ab" key comes first, followed by 200 numeric members, so the rendering is taller
        // than the control. The view is scrolled to the bottom before searching.
        StringBuilder tall = new StringBuilder("[{\"Ab\": \"xab\"");
        for (int i = 0; i < 200; i++) {
            tall.append(", \"n").append(i).append("\": ").append(i);
        }
        open(new JSONPresentation(), "rows.json", tall + "}]");
        mouse(SWT.MouseDown);
        ScrollBar bar = presentation.getControl().getVerticalBar();
        bar.setSelection(bar.getMaximum());
        bar.notifyListeners(SWT.Selection, new Event());
        Event ctrlF = new Event();
        ctrlF.keyCode = 'f';
        // MOD1 is the platform's primary modifier key.
        ctrlF.stateMask = SWT.MOD1;
        presentation.getControl().notifyListeners(SWT.KeyDown, ctrlF);
        Text findText = find(shell, Text.class).getFirst();
        findText.setText("ab");
        findText.notifyListeners(SWT.DefaultSelection, new Event());

        // The query "ab" selects the key "Ab", the first match, rather than the value "xab" on the
        // same line. An offset smaller than the client height shows the view scrolled back to it.
        assertEquals("Ab", presentation.getSelectionText());
        assertTrue(presentation.getVerticalOffset() < presentation.getControl().getClientArea().height);
    }

    @Test
    void limitsFromPreferencePageCollapseLongArrayAndWideObject() throws Exception {
        DBPPreferenceStore store = DBWorkbench.getPlatform().getPreferenceStore();
        // A nesting limit that is on by default
        store.setDefault("resultset.json.maxElementNesting", 3);
        shell = new Shell(Display.getDefault());
        PrefPageResultSetPresentationJSON page = new PrefPageResultSetPresentationJSON();
        page.createControl(shell);
        // The first two checkbox-and-spinner pairs are switched on with a limit of 2. The third
        // check is expected selected by default and is cleared, so OK must store 0 for the nesting
        // limit.
        List<Button> checks = find(shell, Button.class).stream().filter(b -> (b.getStyle() & SWT.CHECK) != 0).toList();
        List<Spinner> spinners = find(shell, Spinner.class);
        for (int i = 0; i < 2; i++) {
            checks.get(i).setSelection(true);
            spinners.get(i).setSelection(2);
        }
        assertTrue(checks.get(2).getSelection());
        checks.get(2).setSelection(false);
        try {
            page.performOk();
            assertEquals(0, store.getInt("resultset.json.maxElementNesting"));
            shell.dispose();
            open(new JSONPresentation(), "rows.json", "[{\"a\": [1, 2, 3], \"b\": {\"x\": 1, \"y\": 2, \"z\": 3}, \"c\": [4]}]");
            // With a limit of 2, a (three elements) and b (three members) collapse to ellipses,
            // while c (one element) stays expanded.
            assertEquals("{\n    a: [ ... ],\n    b: { ... },\n    c: [\n        4\n    ]\n}", copyAll());
        } finally {
            // The nesting default goes back to 0 before every limit is reset and saved, so other
            // tests see no limits even if an assertion failed.
            store.setDefault("resultset.json.maxElementNesting", 0);
            store.setToDefault("resultset.json.maxElementNesting");
            store.setToDefault("resultset.json.maxObjectMembers");
            store.setToDefault("resultset.json.maxArrayElements");
            store.save();
        }
    }

    @Test
    void editAppliesAndRejectRestores() throws Exception {
        open(new JSONPresentation(), "rows.json", "[{\"n\": 1}]");
        // Applying updates the row, clears the dirty flag and writes the file. Saving alone only
        // updates the row and sets the dirty flag, and rejecting returns the row to the applied
        // value.
        edit("{\"n\": 2}");
        viewer.applyChanges();
        assertEquals("{\"n\":2}", rowValue());
        assertFalse(viewer.isDirty());
        assertEquals("[{\"n\":2}]", Files.readString(dir.resolve("rows.json")).replaceAll("\\s+", ""));

        edit("{\"n\": 3}");
        save();
        assertEquals("{\"n\":3}", rowValue());
        assertTrue(viewer.isDirty());
        viewer.rejectChanges();
        assertEquals("{\"n\":2}", rowValue());
        assertFalse(viewer.isDirty());
    }

    @Test
    void invalidJsonIsReportedAndRowKeepsValue() throws Exception {
        open(new JSONPresentation(), "rows.json", "[{\"n\": 1}]");
        List<String> reported = new ArrayList<>();
        StyledText editor = edit("");
        // Both an incomplete object and empty text must be refused with a "Save document" dialog.
        // The handler is queued anew before each save, and afterwards the row keeps its value and
        // the editor stays open.
        for (String invalid : List.of("{\"n\": ", "")) {
            onDialog(shell, dialog -> {
                reported.add(dialog.getText());
                dialog.close();
            });
            editor.setText(invalid);
            save();
        }
        assertEquals(List.of("Save document", "Save document"), reported);
        assertEquals("{\"n\":1}", rowValue());
        assertFalse(editor.isDisposed());
    }
}
