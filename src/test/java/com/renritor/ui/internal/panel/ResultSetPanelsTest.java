/*
 * Drives result-set side panels against a real document file in a temporary directory. open writes
 * the file, builds a viewer over it and shows a panel. waitFor pumps the SWT event loop until a
 * condition holds, because loads and panel updates finish asynchronously. press answers a panel's
 * dialog from a timer queued before the toolbar click. Later assertions read the panel tree or the
 * file itself. After each test, every open shell is disposed, including editor shells opened by
 * the tests.
 */
package com.renritor.ui.internal.panel;

import static org.junit.jupiter.api.Assertions.*;
import static com.renritor.ui.Widgets.find;

import com.renritor.model.data.hints.ValueHintForeignKey;
import com.renritor.ui.Widgets;
import com.renritor.ui.internal.resultset.json.JSONPresentation;
import com.renritor.ui.internal.resultset.xml.XMLPresentation;
import com.renritor.ui.resultset.hints.DictionaryConfigurator;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Synchronizer;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.jkiss.dbeaver.ext.docfile.DocumentFileDataSource;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.controls.resultset.AbstractPresentation;
import org.jkiss.dbeaver.ui.controls.resultset.ResultSetViewer;
import org.jkiss.dbeaver.ui.controls.resultset.panel.ResultSetPanelBase;
import org.jkiss.dbeaver.ui.editors.data.DatabaseDataEditor;
import org.jkiss.dbeaver.ui.editors.object.struct.EditDictionaryPage;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ResultSetPanelsTest {

    /**
     * The file holds two documents. The first has three array fields, in this order: orders with
     * one element, Orders (differing only by case), and an empty notes. The second document has no
     * arrays, so the panel lists three sub-collections.
     */
    static final String DOCS = """
        [{"_id": 1, "name": "Ann", "orders": [{"item": "pen"}], "Orders": [], "notes": []}, {"_id": 2, "name": "Bob"}]""";

    @TempDir
    Path dir;
    Path file;
    Shell shell;
    ResultSetViewer viewer;

    /**
     * Each step depends on the previous one: the file must exist before the data source reads it,
     * and the data must be loaded before the panel is shown. A null panel leaves the viewer
     * without a side panel.
     */
    void open(String name, String text, AbstractPresentation presentation, ResultSetPanelBase panel) throws Exception {
        file = dir.resolve(name);
        Files.writeString(file, text);
        shell = new Shell(Display.getDefault());
        shell.setLayout(new FillLayout());
        shell.setSize(1000, 600);
        viewer = new ResultSetViewer(shell, new DocumentFileDataSource(file), presentation);
        viewer.refreshData();
        if (panel != null) {
            viewer.showPanel(panel);
        }
        shell.open();
    }

    /**
     * This times out after 10 seconds. When no event is pending, a 20 ms no-op timer is queued so
     * that sleep wakes up and the condition is checked again, even if nothing else posts an event.
     */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            if (!Display.getDefault().readAndDispatch()) {
                Display.getDefault().timerExec(20, () -> { });
                Display.getDefault().sleep();
            }
        }
    }

    /**
     * This is the first Tree under the viewer, which the tests use as the shown panel's list. Each
     * call looks it up again, so a rebuilt tree is still found.
     */
    Tree tree() {
        return find(viewer.getControl(), Tree.class).getFirst();
    }

    List<String> names() {
        return Arrays.stream(tree().getItems()).map(TreeItem::getText).toList();
    }

    /**
     * Presses a toolbar button of the panel; a dialog it opens gets the text (if any) and its first button.
     */
    void press(int tool, String text) {
        Display.getDefault().timerExec(300, () -> {
            Shell dialog = Display.getDefault().getActiveShell();
            if (text != null) {
                find(dialog, Text.class).getFirst().setText(text);
            }
            find(dialog, Button.class).stream().filter(b -> b.getText().matches("OK|Yes")).findFirst().orElseThrow()
                .notifyListeners(SWT.Selection, new Event());
        });
        find(viewer.getControl(), ToolBar.class).getFirst().getItem(tool).notifyListeners(SWT.Selection, new Event());
    }

    @AfterEach
    void close() {
        // Shells opened by a test, such as the data editor, are disposed here too, so they cannot
        // leak into later tests.
        for (Shell open : Display.getDefault().getShells()) {
            open.dispose();
        }
    }

    @Test
    void detailsListTraceProperties() throws Exception {
        open("docs.json", DOCS, new JSONPresentation(), new ResultDetailsPanel());
        waitFor(() -> tree().getItemCount() == 3);
        // There are three rows in fixed order. Rows read is 2 because the file has two documents,
        // and the source is the absolute file path.
        assertEquals(List.of("Rows read", "Time taken", "Source"), names());
        assertEquals("2", tree().getItem(0).getText(1));
        assertEquals(file.toString(), tree().getItem(2).getText(1));
    }

    @Test
    void subCollectionsCreateAndDeleteChangeTheFile() throws Exception {
        open("docs.json", DOCS, new JSONPresentation(), new SubCollectionsPanel());
        // Names keep the document's field order, and Orders is a separate entry from orders.
        waitFor(() -> names().equals(List.of("orders", "Orders", "notes")));
        // Column 1 holds the size of each sub-collection: orders has one element.
        assertEquals("1", tree().getItem(0).getText(1));
        press(0, "reviews");
        waitFor(() -> names().contains("reviews"));
        // The created collection is written to the file as an empty array.
        assertTrue(Files.readString(file).contains("\"reviews\": []"));
        tree().setSelection(tree().getItem(2));
        // setSelection does not send an event in SWT, so the listener is notified by hand to let
        // the panel see the selected notes entry.
        tree().notifyListeners(SWT.Selection, new Event());
        press(1, null);
        // The new reviews entry was appended after notes, so deleting notes leaves it third.
        waitFor(() -> names().equals(List.of("orders", "Orders", "reviews")));
        assertFalse(Files.readString(file).contains("notes"));
    }

    @Test
    void subCollectionCreatedInSavedEditKeepsTheEdit() throws Exception {
        AbstractPresentation presentation = new JSONPresentation();
        open("docs.json", DOCS, presentation, new SubCollectionsPanel());
        waitFor(() -> tree().getItemCount() == 3);
        Event event = new Event();
        event.x = 300;
        event.y = 60;
        event.button = 1;
        // This is a left press and a double click at (300, 60) on the presentation. The test
        // expects it to open a text editor for the first document.
        presentation.getControl().notifyListeners(SWT.MouseDown, event);
        presentation.getControl().notifyListeners(SWT.MouseDoubleClick, event);
        // The replacement document keeps only orders, so after saving, the panel must list orders
        // plus the new trips.
        find(shell, StyledText.class).getFirst().setText("{\"_id\": 1, \"name\": \"Eve\", \"orders\": []}");
        Widgets.press(shell, "Save");
        press(0, "trips");
        waitFor(() -> names().equals(List.of("orders", "trips")));
        // (?s) lets the dot cross line breaks. The file must contain Eve followed later by the
        // trips array, meaning the saved edit was not overwritten when the collection was created.
        assertTrue(Files.readString(file).matches("(?s).*\"Eve\".*\"trips\": \\[].*"));
    }

    @Test
    void doubleClickOpensDataEditorTitledWithPath() throws Exception {
        // Makes the data editor use a JSON presentation.
        DatabaseDataEditor.setPresentationFactory(JSONPresentation::new);
        open("docs.json", DOCS, new JSONPresentation(), new SubCollectionsPanel());
        waitFor(() -> tree().getItemCount() == 3);
        tree().setSelection(tree().getItem(0));
        tree().notifyListeners(SWT.DefaultSelection, new Event());
        // The editor is taken to be any shell other than the test's own.
        Shell editor = Arrays.stream(Display.getDefault().getShells()).filter(s -> s != shell).findFirst().orElseThrow();
        // The title joins file name, row index and field name: first document, orders field.
        assertEquals("docs.json/0/orders", editor.getText());
    }

    @Test
    void filterKeepsMatchingNamesCaseSensitive() throws Exception {
        open("docs.json", DOCS, new JSONPresentation(), new SubCollectionsPanel());
        waitFor(() -> tree().getItemCount() == 3);
        Text filter = find(viewer.getControl(), Text.class).getFirst();
        Display display = Display.getDefault();
        Synchronizer synchronizer = display.getSynchronizer();
        // The filter changes again right after the first load has read it, while that load still runs
        display.setSynchronizer(new Synchronizer(display) {
            boolean changed;

            @Override
            protected void syncExec(Runnable runnable) {
                super.syncExec(() -> {
                    runnable.run();
                    if (!changed) {
                        changed = true;
                        filter.setText("ord");
                    }
                });
            }
        });
        try {
            filter.setText("notes");
            waitFor(() -> names().equals(List.of("orders")));
        } finally {
            // The original synchronizer is put back even on failure, so later tests use the normal
            // one.
            display.setSynchronizer(synchronizer);
        }
    }

    @Test
    void rowNotHierarchicalListsNothingAndDisablesDelete() throws Exception {
        open("docs.xml", "<docs><doc><orders/></doc></docs>", new XMLPresentation(), new SubCollectionsPanel());
        ToolBar toolBar = find(viewer.getControl(), ToolBar.class).getFirst();
        // The XML row is not hierarchical. The test waits until the delete tool (item 1) turns
        // disabled, then expects an empty list.
        waitFor(() -> !toolBar.getItem(1).isEnabled());
        assertEquals(0, tree().getItemCount());
    }

    @Test
    void dictionaryConfiguratorSavesChosenColumns() throws Exception {
        open("docs.json", DOCS, new JSONPresentation(), null);
        // A second data source over the same file fills the viewer's model, and its collection
        // feeds the foreign key hint.
        DocumentFileDataSource dataSource = new DocumentFileDataSource(file);
        dataSource.readData(viewer.getModel());
        DictionaryConfigurator configurator = new DictionaryConfigurator();
        configurator.createControl(shell, new ValueHintForeignKey(dataSource::getCollection), null);
        Table columns = find(shell, Table.class).getFirst();
        // Only the column named name is left checked.
        Arrays.stream(columns.getItems()).forEach(item -> item.setChecked(item.getText().equals("name")));
        configurator.saveSettings(viewer.getModel().getAttributes().getFirst());
        // Saving stores the chosen columns in the platform preference store, under a key derived
        // from the collection.
        assertEquals("name", DBWorkbench.getPlatform().getPreferenceStore()
            .getString(EditDictionaryPage.getDescriptionColumnsKey(dataSource.getCollection())));
    }
}
