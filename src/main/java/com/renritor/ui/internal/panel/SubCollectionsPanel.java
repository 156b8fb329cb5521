/*
 * Lists the child collections of the document held in the current result set row, and lets the
 * user filter, create, delete, refresh and open them. createContents builds a filter box and a
 * list control, wires key, double-click and selection listeners, and records the current row.
 * While the panel is visible, a move of the presentation's selection to another row triggers a
 * reload. refresh clears the shared subCollectionsList and starts an asynchronous load through
 * SubEntitiesTable, whose LoadSubCollectionsService asks the row's DBCDocumentHierarchical value
 * for its children and fills that list on the UI thread, applying the filter text. Create and
 * delete run as background jobs that call refresh(false) on the UI thread when they succeed, and a
 * refresh asked for during a running load is held in reloadPending until that load completes.
 */
package com.renritor.ui.internal.panel;

import com.renritor.model.document.data.DBCDocumentHierarchical;
import com.renritor.ui.internal.UICoreMessages;
import com.renritor.ui.internal.editors.EntityEditorInput;
import com.renritor.ui.internal.editors.ObjectDataEditor;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBIcon;
import org.jkiss.dbeaver.model.DBPImage;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.exec.DBExecUtils;
import org.jkiss.dbeaver.model.runtime.AbstractJob;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.runtime.features.DBRFeature;
import org.jkiss.dbeaver.model.runtime.load.DatabaseLoadService;
import org.jkiss.dbeaver.model.struct.DBSEntity;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.ui.DBeaverIcons;
import org.jkiss.dbeaver.ui.LoadingJob;
import org.jkiss.dbeaver.ui.UIIcon;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.UIWidgets;
import org.jkiss.dbeaver.ui.controls.TreeContentProvider;
import org.jkiss.dbeaver.ui.controls.resultset.IResultSetPresentation;
import org.jkiss.dbeaver.ui.controls.resultset.ResultSetRow;
import org.jkiss.dbeaver.ui.controls.resultset.panel.ResultSetPanelBase;
import org.jkiss.dbeaver.ui.controls.resultset.panel.ResultSetPanelRefresher;
import org.jkiss.dbeaver.ui.dialogs.EnterNameDialog;
import org.jkiss.dbeaver.ui.navigator.itemlist.DatabaseObjectListControl;
import org.jkiss.dbeaver.ui.navigator.itemlist.ObjectListControl;
import org.jkiss.utils.CommonUtils;

/**
 * Document's sub collection panel
 */
public class SubCollectionsPanel extends ResultSetPanelBase {

    /**
     * Receives the errors from the create and delete jobs and from opening the editor; none of
     * these is shown in a dialog here.
     */
    private static final Log log = Log.getLog(SubCollectionsPanel.class);
    public static final String PANEL_ID = "subcollections_panel";

    /**
     * The single list that the load service appends to and returns as its result. refresh clears
     * it, and so does the pending reload in completeLoading; without those clears, results would
     * pile up across loads.
     */
    private final List<DBSObject> subCollectionsList = new ArrayList<>();
    /**
     * use() is called on it once for each createContents.
     */
    private final DBRFeature resultSetPanelSubCollection = new DBRFeature("Use SubCollection panel");
    private IResultSetPresentation presentation;
    private SubEntitiesTable subcollectionsTable;
    /**
     * Row whose document is listed and acted on. It is set in createContents and changed only by
     * the row selection listener, when a different non-null row becomes current. While it is null,
     * the actions return without doing anything.
     */
    private ResultSetRow currentPanelRow = null;
    /**
     * Set by refresh when a load is still running, and cleared by completeLoading, which then
     * starts one more load. Several refreshes during one load therefore collapse into a single
     * reload.
     */
    private boolean reloadPending;
    private Text filterTextBox;
    private Action addAction;
    private Action deleteAction;
    private Action refreshAction;

    @Override
    public void contributeActions(IContributionManager manager) {
        // The name dialog opens before the row value is checked. A null name stops here, and
        // creation goes ahead only when the row holds exactly one value and that value is a
        // DBCDocumentHierarchical.
        addAction = new Action("Create collection", DBeaverIcons.getImageDescriptor(UIIcon.ADD)) {
            @Override
            public void run() {
                if (null == currentPanelRow) return;
                String colName = EnterNameDialog.chooseName(UIUtils.getActiveWorkbenchShell(),
                        UICoreMessages.panel_subcollections_create_subcollection);
                Object[] values = currentPanelRow.getValues();
                if (null == colName) return;
                if (values.length == 1 && values[0] instanceof DBCDocumentHierarchical<?> dbcDocumentHierarchical) {
                    // Creation runs in a background job. The refresh afterwards goes back through
                    // syncExec because it clears and reloads SWT widgets.
                    new AbstractJob("Add Collection") {
                        @Override
                        protected IStatus run(DBRProgressMonitor monitor) {
                            try {
                                dbcDocumentHierarchical.createChildEntity(colName, monitor);
                                UIUtils.syncExec(() -> SubCollectionsPanel.this.refresh(false));
                                return Status.OK_STATUS;
                            } catch (DBCException e) {
                                log.error("Error adding collection", e);
                                // On failure the job returns an error status carrying the
                                // exception message, and the list is not refreshed.
                                return new Status(IStatus.ERROR, "org.jkiss.dbeaver.model", e.getMessage());
                            }
                        }
                    }.schedule();
                }
            }
        };
        // These same Action instances are also added to the list control's context menu in
        // SubEntitiesTable.fillCustomActions.
        manager.add(addAction);

        deleteAction = new Action("Delete collection", DBeaverIcons.getImageDescriptor(UIIcon.DELETE)) {
            @Override
            public void run() {
                deleteSubCollection();
            }
        };
        manager.add(deleteAction);

        refreshAction = new Action("Refresh", DBeaverIcons.getImageDescriptor(UIIcon.REFRESH)) {
            @Override
            public void run() {
                refresh(true);
            }
        };
        manager.add(refreshAction);
    }

    /**
     * Deletes only the first selected element, by name, after the user confirms, even when several
     * entries are selected. It returns quietly in four cases: there is no selection or no row, the
     * row is not a single hierarchical value, or the first element is not a DBSEntity. Both the
     * delete action and the Del key call it.
     */
    private void deleteSubCollection() {
        ISelection selection = subcollectionsTable.getSelectionProvider().getSelection();
        if (null == selection || null == currentPanelRow) return;
        Object[] values = currentPanelRow.getValues();
        if (values.length == 1 && values[0] instanceof DBCDocumentHierarchical<?>
            dbcDocumentHierarchical && selection instanceof IStructuredSelection structuredSelection) {
            Object firstElement = structuredSelection.getFirstElement();
            if (firstElement instanceof DBSEntity entity) {
                if (UIUtils.confirmAction(UICoreMessages.collection_delete_confirm_title,
                       NLS.bind(UICoreMessages.collection_delete_confirm_message, entity.getName()))) {
                    new AbstractJob("Deleting Collection") {
                        @Override
                        protected IStatus run(DBRProgressMonitor monitor) {
                            try {
                                dbcDocumentHierarchical.deleteChildEntity(entity.getName(), monitor);
                                UIUtils.syncExec(() -> SubCollectionsPanel.this.refresh(false));
                                return Status.OK_STATUS;
                            } catch (DBCException e) {
                                log.error("Error deleting collection", e);
                                return new Status(IStatus.ERROR, "org.jkiss.dbeaver.model", e.getMessage());
                            }
                        }
                    }.schedule();
                }
            }
        }
    }

    /**
     * Creates a new panel's UI components.
     *
     */
    @Override
    public Control createContents(IResultSetPresentation presentation, Composite parent) {
        // Set presentation and panel row
        this.presentation = presentation;
        // The row is captured at creation so the first load has a target before any selection
        // event arrives.
        currentPanelRow = presentation.getController().getCurrentRow();

        Composite subCollectionPlaceholder = UIUtils.createComposite(parent, 1);
        subCollectionPlaceholder.setLayout(GridLayoutFactory.swtDefaults().create());
        
        Composite filterPanel = UIUtils.createComposite(subCollectionPlaceholder, 2);
        filterPanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
        UIUtils.createControlLabel(filterPanel, UICoreMessages.panel_subcollections_filter_label);
        filterTextBox = new Text(filterPanel, SWT.BORDER | SWT.SEARCH | SWT.ICON_CANCEL);
        filterTextBox.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
        // Every edit triggers a non-forced reload. Filtering happens in the load service, so each
        // keystroke lists the document's children again rather than filtering rows already shown.
        filterTextBox.addModifyListener((ModifyEvent e) -> {
            refresh(false);
        });

        filterTextBox.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // Clearing the text fires the modify listener above, which reloads the unfiltered
                // list.
                if (e.character == SWT.ESC) {
                    filterTextBox.setText("");
                }
            }
        });

        subcollectionsTable = new SubEntitiesTable(subCollectionPlaceholder);
        subcollectionsTable.setLayoutData(new GridData(GridData.FILL_BOTH));
        subcollectionsTable.setFitWidth(true);

        subcollectionsTable.setToolTipText(UICoreMessages.panel_subcollections_table_info);
        subcollectionsTable.setInfo(UICoreMessages.panel_subcollections_table_info);
        subcollectionsTable.setShowDivider(true);

        // The Del key goes through deleteSubCollection, so it gets the same checks and the same
        // confirmation as the delete action.
        subcollectionsTable.getItemsViewer().getControl().addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.character == SWT.DEL) {
                    deleteSubCollection();
                }
                super.keyPressed(e);
            }
        });

        // Opens the first selected entity in ObjectDataEditor on the active workbench page. If the
        // editor cannot be opened, the error is only logged.
        subcollectionsTable.setDoubleClickHandler(event -> {
            ISelection selection = subcollectionsTable.getSelectionProvider().getSelection();
            if (selection instanceof IStructuredSelection structuredSelection) {
                Object firstElement = structuredSelection.getFirstElement();
                if (firstElement instanceof DBSEntity entity) {
                    EntityEditorInput entityEditorInput = new EntityEditorInput(entity, null);
                    IWorkbenchWindow activeWorkbenchWindow = UIUtils.getActiveWorkbenchWindow();
                    try {
                        activeWorkbenchWindow.getActivePage().openEditor(entityEditorInput, ObjectDataEditor.class.getName());
                    } catch (PartInitException e) {
                        log.error("Error activating editor", e);
                    }
                }
            }
        });

        // Delete is enabled only when the row can hold sub collections and the list has a
        // selection.
        subcollectionsTable.getSelectionProvider().addSelectionChangedListener(event -> {
            deleteAction.setEnabled(rowCanContainSubCollections() && !subcollectionsTable.getSelectionProvider().getSelection().isEmpty());
        });

        // Document row selection change listener
        if (this.presentation instanceof ISelectionProvider) {
            // Create listener
            ISelectionChangedListener listener = event -> {
                // Check if our panel is active
                if (this.presentation.getController().getVisiblePanel() == this) {
                    // Only reached while this panel is the visible one, so a hidden panel does not
                    // follow row changes.
                    ResultSetRow row = presentation.getController().getCurrentRow();
                    // Check row object
                    if ((null != row) && (row != currentPanelRow)) {
                        // A null row, or selection events that leave the same row current, do not
                        // reload, so moving within one row does not query the children again.
                        currentPanelRow = row;
                        // Refresh panel
                        refresh(false);
                    }
                    // Action states are recomputed on every selection event, even when the row is
                    // unchanged.
                    addAction.setEnabled(rowCanContainSubCollections());
                    deleteAction.setEnabled(rowCanContainSubCollections() && !subcollectionsTable.getSelectionProvider().getSelection().isEmpty());
                }
            };
            // Add listener
            ((ISelectionProvider) this.presentation).addSelectionChangedListener(listener);
            // Dispose listener
            subCollectionPlaceholder.addDisposeListener(
                    e -> ((ISelectionProvider) presentation).removeSelectionChangedListener(listener)
                );
        }

        ResultSetPanelRefresher.installOn(this, subCollectionPlaceholder, presentation);
        this.resultSetPanelSubCollection.use();

        return subCollectionPlaceholder;
    }

    private boolean rowCanContainSubCollections() {
        // Removed rows are treated as unable to hold sub collections; the load service
        // applies the same check before listing, so the actions and the loaded list stay in step.
        return this.currentPanelRow != null && this.currentPanelRow.getState() != ResultSetRow.STATE_REMOVED;
    }

    @Override
    public boolean isDirty() {
        // Nothing is ever held back for saving, because create and delete act on the database at
        // once through jobs.
        return false;
    }

    //ResultSetPanelBase Methods
    @Override
    public void activatePanel() {
        // Each activation lists the children of currentPanelRow again.
        refresh(false);
    }

    @Override
    public void deactivatePanel() {

    }

    @Override
    public void setFocus() {
        subcollectionsTable.setFocus();
    }

    @Override
    public void refresh(boolean force) {
        // Only the Refresh action passes true. Filter edits, activation and job completions pass
        // false, which skips the data source refresh event below.
        if (force) {
            DBCExecutionContext executionContext = this.presentation.getController().getExecutionContext();
            if (executionContext != null) {
                DBUtils.fireObjectRefresh(executionContext.getDataSource());
            }
        }
        // While a load is running the list is left to it, and the new load starts once it has
        // completed.
        if (subcollectionsTable.isLoading()) {
            reloadPending = true;
            return;
        }
        // The shared list is cleared first, then the viewer's data, and then loadData runs
        // LoadSubCollectionsService, which appends to the now empty list.
        subCollectionsList.clear();
        subcollectionsTable.clearListData();
        subcollectionsTable.refreshActions();
        subcollectionsTable.loadData();
    }

    //Custom object list control for loading and showing sub collections
    private class SubEntitiesTable extends DatabaseObjectListControl<DBSObject> {

        SubEntitiesTable(Composite parent) {
            // The content provider reports no children for any element, so each listed collection
            // appears as a flat entry.
            super(parent, SWT.BORDER | SWT.VIRTUAL, presentation.getController().getSite(), new TreeContentProvider() {
                    @Override
                    public Object[] getChildren(Object parentElement) {
                        return new Object[0];
                    }

                    @Override
                    public boolean hasChildren(Object element) {
                        return false;
                    }
                }
            );
        }

        @Override
        public void fillCustomActions(IContributionManager contributionManager) {
            // Context menu order: a separator, the panel's create, delete and refresh actions,
            // another separator, then the default tree menu items.
            contributionManager.add(new Separator());

            contributionManager.add(addAction);
            contributionManager.add(deleteAction);
            contributionManager.add(refreshAction);

            contributionManager.add(new Separator());
            UIWidgets.fillDefaultTreeContextMenu(contributionManager, (Tree) getItemsViewer().getControl());
        }

        @Override
        protected String getListConfigId(List<Class<?>> classList) {
            // The list configuration is kept per driver. With driver id "d" the id is
            // "SubEntities/d", and with no execution context it falls back to plain "SubEntities".
            DBCExecutionContext executionContext = presentation.getController().getExecutionContext();
            if (executionContext == null) {
                return "SubEntities";
            }
            return "SubEntities/" + executionContext.getDataSource().getContainer().getDriver().getId();
        }

        @Override
        protected DBPImage getObjectImage(DBSObject item) {
            // Every entry gets the table icon, whatever its actual type.
            return DBIcon.TREE_TABLE;
        }

        @Override
        protected LoadingJob<Collection<DBSObject>> createLoadService(boolean forUpdate) {
            // LoadSubCollectionsService computes the collection in the background, and the
            // visualizer below shows it and handles any pending reload.
            return LoadingJob.createService(
                new LoadSubCollectionsService(),
                new ObjectListControl.ObjectsLoadVisualizer(this) {
                    @Override
                    public void completeLoading(Collection<DBSObject> items)
                    {
                        super.completeLoading(items);

                        TreeViewer itemsViewer = (TreeViewer) subcollectionsTable.getItemsViewer();
                        // Both the expansion and the pending reload happen only while the viewer's
                        // control still exists, so a reload asked for before the panel was closed
                        // is dropped.
                        if (!itemsViewer.getControl().isDisposed()){
                            itemsViewer.expandToLevel(2);
                            // A refresh asked for during this load is done now.
                            if (reloadPending) {
                                // The flag is cleared before loadData starts, so a refresh
                                // arriving during this new load sets it again and is not lost.
                                reloadPending = false;
                                subCollectionsList.clear();
                                subcollectionsTable.loadData();
                            }
                        }
                    }
                }
            );
        }
    }

    //Asynch loading service for sub collections.
    private class LoadSubCollectionsService extends DatabaseLoadService<Collection<DBSObject>> {
        /**
         * A field rather than a local, because it is assigned inside the recover lambda, which
         * cannot assign locals. The syncExec block below then reads it.
         */
        List<? extends DBSEntity> collections;

        LoadSubCollectionsService() {
            // The execution context captured here belongs to the service. evaluate reads the
            // context from the controller again and fails if it is null.
            super("Load Collections", presentation.getController().getExecutionContext());
        }

        @Override
        public Collection<DBSObject> evaluate(DBRProgressMonitor monitor) throws InvocationTargetException {
            // Unless the presentation is an ISelectionProvider, nothing is listed and the shared
            // list comes back unchanged, which is empty after a refresh.
            if (presentation instanceof ISelectionProvider) {
                try {
                    DBCExecutionContext executionContext = presentation.getController().getExecutionContext();
                    if (executionContext == null) {
                        // The thrown exception is wrapped by the catch below into an
                        // InvocationTargetException.
                        throw new DBException("No execution context");
                    }
                    // Uses the same rule as rowCanContainSubCollections, so a removed row produces
                    // no entries and keeps the create action disabled.
                    if (currentPanelRow != null && currentPanelRow.getState() != ResultSetRow.STATE_REMOVED) {
                        Object[] values = currentPanelRow.getValues();
                        if (values.length == 1 && values[0] instanceof DBCDocumentHierarchical<?> hierarchical) {
                            DBExecUtils.tryExecuteRecover(monitor, executionContext.getDataSource(), recoverMonitor -> {
                                collections = hierarchical.listChildrenEntities(monitor);
                            });
                            // The filter Text may only be read on the UI thread. syncExec waits
                            // until the list is filled, so the return below sees the new entries.
                            // Matching is a case-sensitive substring test on the name: filter
                            // "ord" keeps "orders" and "record" but not "Orders". An empty or
                            // disposed filter adds every child.
                            UIUtils.syncExec(() -> {
                                if ((filterTextBox != null && !filterTextBox.isDisposed()) && !CommonUtils.isEmpty(filterTextBox.getText())) {
                                    subCollectionsList.addAll(collections.stream()
                                            .filter(it -> it.getName().contains(filterTextBox.getText()))
                                            .toList());
                                } else {
                                    subCollectionsList.addAll(collections);
                                }
                            });
                        }
                        // Disables delete when nothing was listed, for example when a filter
                        // matches no name.
                        if (subCollectionsList.isEmpty() && null != deleteAction) {
                            deleteAction.setEnabled(false);
                        }
                        // Return loaded data
                        return subCollectionsList;
                    }
                } catch (Exception e) {
                    // Every failure here, including the missing-context DBException above, reaches
                    // the loader wrapped under the message "Error loading collections".
                    throw new InvocationTargetException(e, "Error loading collections");
                }
            }
            // Nothing to load - just return list
            return subCollectionsList;
        }
    }

}
