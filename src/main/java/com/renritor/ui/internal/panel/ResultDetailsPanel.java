/*
 * Side panel for a result set that lists the properties of the current model's trace in a flat
 * table. createContents stores the presentation and builds the table, and refresh relies on both,
 * so it must run first. Activating the panel triggers a refresh. A refresh clears the table and,
 * if the model has a trace, starts a loading job. Its service asks a dynamic trace for its
 * properties under a progress monitor, and any other trace yields an empty list.
 */
package com.renritor.ui.internal.panel;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.action.IContributionManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;
import org.jkiss.dbeaver.model.exec.trace.DBCTrace;
import org.jkiss.dbeaver.model.exec.trace.DBCTraceDynamic;
import org.jkiss.dbeaver.model.exec.trace.DBCTraceProperty;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.runtime.load.AbstractLoadService;
import org.jkiss.dbeaver.ui.LoadingJob;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.UIWidgets;
import org.jkiss.dbeaver.ui.controls.TreeContentProvider;
import org.jkiss.dbeaver.ui.controls.resultset.IResultSetPresentation;
import org.jkiss.dbeaver.ui.controls.resultset.panel.ResultSetPanelBase;
import org.jkiss.dbeaver.ui.navigator.itemlist.DatabaseObjectListControl;

public class ResultDetailsPanel extends ResultSetPanelBase {

    public static final String PANEL_ID = "pannel.result.details";

    /**
     * Assigned in createContents before the table is built, because the table constructor and the
     * load service both reach the controller through it.
     */
    private IResultSetPresentation presentation;

    private TracePropertyTable traceTable;

    public ResultDetailsPanel() {
    }

    @Override
    public void contributeActions(IContributionManager manager) {

    }

    @Override
    public Control createContents(IResultSetPresentation presentation, Composite parent) {
        this.presentation = presentation;

        Composite composite = UIUtils.createComposite(parent, 1);
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));

        this.traceTable = new TracePropertyTable(composite);
        this.traceTable.setLayoutData(new GridData(GridData.FILL_BOTH));
        this.traceTable.setFitWidth(true);
        this.traceTable.createProgressPanel();

        return composite;
    }

    @Override
    public boolean isDirty() {
        return false;
    }

    @Override
    public void activatePanel() {
        refresh(false);
    }

    @Override
    public void deactivatePanel() {

    }

    @Override
    public void setFocus() {

    }

    @Override
    public void refresh(boolean force) {
        // Clearing first means that when the current model has no trace, the table ends empty
        // instead of showing the previous trace's properties.
        traceTable.clearListData();

        DBCTrace trace = presentation.getController().getModel().getTrace();
        if (trace != null) {
            traceTable.loadData();
        }
    }

    /**
     * The content provider reports no children for any element, so each trace property is a
     * top-level row.
     */
    private class TracePropertyTable extends DatabaseObjectListControl<DBCTraceProperty> {

        protected TracePropertyTable(Composite parent) {
            // This reads the outer presentation field, which createContents sets just before
            // constructing this table.
            super(parent, SWT.VIRTUAL, presentation.getController().getSite(),
                    new TreeContentProvider() {
                        @Override
                        public Object[] getChildren(Object parentElement) {
                            return new Object[0];
                        }

                        @Override
                        public boolean hasChildren(Object element) {
                            return false;
                        }
                    });
        }

        @Override
        public void fillCustomActions(IContributionManager contributionManager) {
            UIWidgets.fillDefaultTreeContextMenu(contributionManager, (Tree) getItemsViewer().getControl());
        }

        @Override
        protected String getListConfigId(List<Class<?>> classList) {
            // The outer panel's class name is used whatever classes are passed, so every instance
            // of this panel shares one list configuration key.
            return ResultDetailsPanel.this.getClass().getName();
        }

        @Override
        protected LoadingJob<Collection<DBCTraceProperty>> createLoadService(boolean forUpdate) {
            // forUpdate is ignored; each load pairs a new trace service with the standard objects
            // visualizer.
            return LoadingJob.createService(
                    new DBCTraceLoadService(),
                    new ObjectsLoadVisualizer());
        }
    }

    private class DBCTraceLoadService extends AbstractLoadService<Collection<DBCTraceProperty>> {

        DBCTraceLoadService() {
            super("Loading trace details");
        }

        @Override
        public Collection<DBCTraceProperty> evaluate(DBRProgressMonitor monitor) throws InvocationTargetException {
            try {
                DBCTrace trace = presentation.getController().getModel().getTrace();
                if (trace instanceof DBCTraceDynamic) {
                    return ((DBCTraceDynamic) trace).getTraceProperties(monitor);
                }
                return Collections.emptyList();
            } catch (Throwable ex) {
                throw new InvocationTargetException(ex);
            }
        }

        @Override
        public DBCTrace getFamily() {
            return presentation.getController().getModel().getTrace();
        }
    }

}
