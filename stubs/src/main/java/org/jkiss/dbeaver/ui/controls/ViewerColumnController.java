// Stand-in for the host platform: the controller of a viewer's columns (labels, tooltips, editing support).
package org.jkiss.dbeaver.ui.controls;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.widgets.TableColumn;

public class ViewerColumnController<COLUMN, ELEMENT> {

    private record Column(String name, String description, int style, boolean defaultVisible,
                          Function<Object, String> label, EditingSupport editingSupport) {
    }

    private final TableViewer viewer;
    private final List<Column> columns = new ArrayList<>();

    /**
     * This stub ignores the id; the host's controller uses it as the key under which a viewer's
     * column settings are saved.
     */
    public ViewerColumnController(String id, TableViewer viewer) {
        this.viewer = viewer;
    }

    @SuppressWarnings("unchecked")
    public void addColumn(String name, String description, int style, boolean defaultVisible, boolean required,
                          Function<? super ELEMENT, String> labelProvider, EditingSupport editingSupport) {
        columns.add(new Column(name, description, style, defaultVisible || required,
            o -> labelProvider.apply((ELEMENT) o), editingSupport));
    }

    /**
     * A column shown as a check mark.
     */
    @SuppressWarnings("unchecked")
    public void addBooleanColumn(String name, String description, int style, boolean defaultVisible, boolean required,
                                 Function<? super ELEMENT, Boolean> valueProvider, EditingSupport editingSupport) {
        columns.add(new Column(name, description, style, defaultVisible || required,
            o -> Boolean.TRUE.equals(valueProvider.apply((ELEMENT) o)) ? "\u2714" : "\u2718", editingSupport));
    }

    public void createColumns(boolean pack) {
        for (Column column : columns) {
            if (!column.defaultVisible()) {
                continue;
            }
            TableViewerColumn viewerColumn = new TableViewerColumn(viewer, column.style());
            TableColumn tableColumn = viewerColumn.getColumn();
            tableColumn.setText(column.name());
            tableColumn.setToolTipText(column.description());
            tableColumn.setWidth(100);
            viewerColumn.setLabelProvider(new ColumnLabelProvider() {
                @Override
                public String getText(Object element) {
                    return column.label().apply(element);
                }
            });
            viewerColumn.setEditingSupport(column.editingSupport());
            if (pack) {
                tableColumn.pack();
            }
        }
        viewer.refresh();
    }
}
