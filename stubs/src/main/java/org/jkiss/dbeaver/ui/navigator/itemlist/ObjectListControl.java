// Stand-in for the host platform: a list of objects in a tree viewer, loaded in the background. Its columns are the
// getters of the items' class marked with @Property; the line below the list tells what is loading or the info text.
package org.jkiss.dbeaver.ui.navigator.itemlist;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.jkiss.dbeaver.model.DBPImage;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.ui.DBeaverIcons;
import org.jkiss.dbeaver.ui.LoadingJob;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.model.runtime.load.ILoadVisualizer;

public abstract class ObjectListControl<OBJECT_TYPE> extends Composite {

    private final TreeViewer itemsViewer;
    private Label infoLabel;
    private String info;
    private boolean fitWidth;
    private IDoubleClickListener doubleClickHandler;
    private LoadingJob<Collection<OBJECT_TYPE>> loadingJob;

    protected ObjectListControl(Composite parent, int style, IContentProvider contentProvider) {
        super(parent, SWT.NONE);
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = layout.marginHeight = 0;
        setLayout(layout);
        itemsViewer = new TreeViewer(this, style | SWT.FULL_SELECTION | SWT.MULTI);
        Tree tree = itemsViewer.getTree();
        tree.setHeaderVisible(true);
        tree.setLayoutData(new GridData(GridData.FILL_BOTH));
        itemsViewer.setContentProvider(contentProvider);
        itemsViewer.addDoubleClickListener(event -> {
            if (doubleClickHandler != null) {
                doubleClickHandler.doubleClick(event);
            }
        });
        MenuManager menu = new MenuManager();
        menu.setRemoveAllWhenShown(true);
        menu.addMenuListener(this::fillCustomActions);
        tree.setMenu(menu.createContextMenu(tree));
    }

    public TreeViewer getItemsViewer() {
        return itemsViewer;
    }

    public ISelectionProvider getSelectionProvider() {
        return itemsViewer;
    }

    public void setFitWidth(boolean fitWidth) {
        this.fitWidth = fitWidth;
    }

    public void setDoubleClickHandler(IDoubleClickListener doubleClickHandler) {
        this.doubleClickHandler = doubleClickHandler;
    }

    public void createProgressPanel() {
        if (infoLabel == null) {
            infoLabel = new Label(this, SWT.NONE);
            infoLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        }
    }

    public void setInfo(String info) {
        this.info = info;
        createProgressPanel();
        infoLabel.setText(info);
    }

    public void setShowDivider(boolean showDivider) {
        if (showDivider) {
            createProgressPanel();
            UIUtils.createHorizontalLine(this).moveAbove(infoLabel);
        }
    }

    /**
     * A list is loading while its load runs, until the result has come to it.
     */
    public boolean isLoading() {
        return loadingJob != null && loadingJob.getState() != Job.NONE && !loadingJob.isDelivered();
    }

    public void loadData() {
        loadingJob = createLoadService(false);
        if (infoLabel != null) {
            infoLabel.setText(loadingJob.getName() + "...");
        }
        loadingJob.schedule();
    }

    public void clearListData() {
        setListData(List.of());
    }

    public void setListData(Collection<OBJECT_TYPE> items) {
        if (itemsViewer.getControl().isDisposed()) {
            return;
        }
        if (itemsViewer.getTree().getColumnCount() == 0 && !items.isEmpty()) {
            createColumns(items.iterator().next().getClass());
        }
        itemsViewer.setInput(List.copyOf(items));
        if (fitWidth) {
            for (TreeColumn column : itemsViewer.getTree().getColumns()) {
                column.pack();
            }
        }
        if (infoLabel != null && !isLoading()) {
            infoLabel.setText(info != null ? info : items.size() + " items");
        }
    }

    /**
     * The host updates the list's own toolbar; the stand-in list has none (its context menu is filled when shown).
     */
    public void refreshActions() {
    }

    @Override
    public boolean setFocus() {
        return itemsViewer.getControl().setFocus();
    }

    private void createColumns(Class<?> type) {
        // Every public getter marked with @Property becomes a column, sorted by its order and read
        // from the first item's class, whereas the host's list by default shows only the
        // properties marked viewable.
        List<Method> getters = Arrays.stream(type.getMethods()).filter(m -> m.isAnnotationPresent(Property.class))
            .sorted(Comparator.comparingInt(m -> m.getAnnotation(Property.class).order())).toList();
        for (Method getter : getters) {
            TreeViewerColumn column = new TreeViewerColumn(itemsViewer, SWT.LEFT);
            column.getColumn().setText(getter.getAnnotation(Property.class).name());
            column.getColumn().setWidth(150);
            boolean first = getter == getters.getFirst();
            column.setLabelProvider(new ColumnLabelProvider() {
                @Override
                public String getText(Object element) {
                    try {
                        Object value = getter.invoke(element);
                        return value == null ? "" : value.toString();
                    } catch (ReflectiveOperationException e) {
                        return e.getMessage();
                    }
                }

                @Override
                @SuppressWarnings("unchecked")
                public Image getImage(Object element) {
                    DBPImage image = first ? getObjectImage((OBJECT_TYPE) element) : null;
                    return image == null ? null : DBeaverIcons.getImage(image);
                }
            });
        }
    }

    protected DBPImage getObjectImage(OBJECT_TYPE item) {
        return null;
    }

    public void fillCustomActions(IContributionManager contributionManager) {
    }

    /**
     * The id the host keeps the list's column settings under; the stand-in keeps none.
     */
    protected abstract String getListConfigId(List<Class<?>> classList);

    protected abstract LoadingJob<Collection<OBJECT_TYPE>> createLoadService(boolean forUpdate);

    /**
     * Shows loaded database objects in a control.
     */
    public static class ObjectsLoadVisualizer implements ILoadVisualizer<Collection<DBSObject>> {

        private final ObjectListControl<DBSObject> control;

        public ObjectsLoadVisualizer(ObjectListControl<DBSObject> control) {
            this.control = control;
        }

        @Override
        public void completeLoading(Collection<DBSObject> items) {
            control.setListData(items);
        }
    }
}
