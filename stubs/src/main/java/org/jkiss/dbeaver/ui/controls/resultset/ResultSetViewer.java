// Stand-in for the host platform: the result set viewer: it reads the rows of a data container into its model, shows
// them in one presentation and keeps the edits until they are applied or rejected. Its sash holds the presentation;
// panels go beside it.
package org.jkiss.dbeaver.ui.controls.resultset;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbenchPartSite;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.data.DBDAttributeBinding;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.preferences.DBPPreferenceStore;
import org.jkiss.dbeaver.model.struct.DBSDataContainer;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.controls.resultset.panel.ResultSetPanelBase;
import org.jkiss.dbeaver.ui.editors.SubEditorSite;

public class ResultSetViewer implements IResultSetController {

    private final DBSDataContainer container;
    private final AbstractPresentation presentation;
    private final ResultSetModel model = new ResultSetModel();
    private final IWorkbenchPartSite site;
    private final Composite control;
    private final SashForm sash;
    private final Button applyButton;
    private final Button rejectButton;
    private final Label statusLabel;
    private ResultSetRow currentRow;
    private boolean dirty;
    private Control lockControl;
    private ResultSetPanelBase visiblePanel;
    private final List<Runnable> dataListeners = new ArrayList<>();

    public ResultSetViewer(Composite parent, DBSDataContainer container, AbstractPresentation presentation) {
        this.container = container;
        this.presentation = presentation;
        this.site = new SubEditorSite(parent.getShell());
        control = UIUtils.createComposite(parent, 1);
        Composite toolbar = UIUtils.createComposite(control, 3);
        toolbar.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        applyButton = new Button(toolbar, SWT.PUSH);
        applyButton.setText("Apply");
        applyButton.addListener(SWT.Selection, e -> applyChanges());
        rejectButton = new Button(toolbar, SWT.PUSH);
        rejectButton.setText("Reject");
        rejectButton.addListener(SWT.Selection, e -> rejectChanges());
        statusLabel = new Label(toolbar, SWT.NONE);
        statusLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        sash = new SashForm(control, SWT.HORIZONTAL);
        sash.setLayoutData(new GridData(GridData.FILL_BOTH));
        presentation.createPresentation(this, UIUtils.createComposite(sash, 1));
    }

    public Composite getControl() {
        return control;
    }

    /**
     * Reads the rows again; edits not applied are lost.
     */
    public void refreshData() {
        try {
            container.readData(model);
        } catch (DBException e) {
            DBWorkbench.getPlatformUI().showError("Read data", "Cannot read " + container.getName(), e);
        }
        currentRow = model.getRowCount() > 0 ? model.getRow(0) : null;
        presentation.refreshData(true, false, false);
        updateDirtyFlag();
        List.copyOf(dataListeners).forEach(Runnable::run);
    }

    public boolean isDirty() {
        return dirty;
    }

    /**
     * Stores the changed rows through the data container; when it fails, the changes stay marked.
     */
    public void applyChanges() {
        presentation.applyChanges();
        if (model.isDirty()) {
            try {
                container.writeData(model);
            } catch (DBException e) {
                DBWorkbench.getPlatformUI().showError("Apply changes", "Cannot save " + container.getName(), e);
                return;
            }
        }
        model.applyChanges();
        updateDirtyFlag();
        presentation.getControl().redraw();
    }

    public void rejectChanges() {
        presentation.rejectChanges();
        model.rejectChanges();
        presentation.refreshData(false, false, true);
        updateDirtyFlag();
    }

    @Override
    public IWorkbenchPartSite getSite() {
        return site;
    }

    @Override
    public ResultSetModel getModel() {
        return model;
    }

    @Override
    public DBSDataContainer getDataContainer() {
        return container;
    }

    @Override
    public IResultSetPresentation getActivePresentation() {
        return presentation;
    }

    @Override
    public DBCExecutionContext getExecutionContext() {
        return container.getExecutionContext();
    }

    @Override
    public DBPPreferenceStore getPreferenceStore() {
        return DBWorkbench.getPlatform().getPreferenceStore();
    }

    @Override
    public Color getDefaultForeground() {
        return control.getDisplay().getSystemColor(SWT.COLOR_LIST_FOREGROUND);
    }

    @Override
    public Color getDefaultBackground() {
        return control.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND);
    }

    @Override
    public ResultSetRow getCurrentRow() {
        return currentRow;
    }

    @Override
    public void setCurrentRow(ResultSetRow row) {
        currentRow = row;
        updateEditControls();
    }

    @Override
    public boolean isRecordMode() {
        // Always false in this stub, unlike the platform's result set viewer, which reports
        // whether it is currently showing rows in record mode.
        return false;
    }

    @Override
    public boolean isReadOnly() {
        return getReadOnlyStatus() != null;
    }

    @Override
    public String getReadOnlyStatus() {
        return container.getReadOnlyStatus();
    }

    @Override
    public void updateEditControls() {
        boolean locked = lockControl != null;
        applyButton.setEnabled(dirty && !isReadOnly() && !locked);
        rejectButton.setEnabled(dirty && !locked);
        String row = currentRow == null ? "" : ", row " + (currentRow.getVisualNumber() + 1);
        statusLabel.setText(container.getName() + ": " + model.getRowCount() + " rows" + row + (dirty ? " (changed)" : ""));
        statusLabel.getParent().layout();
    }

    @Override
    public void updateDirtyFlag() {
        dirty = model.isDirty() || (presentation instanceof IResultSetEditor editor && editor.isDirty());
        updateEditControls();
    }

    @Override
    public void lockActionsByControl(Control control) {
        lockControl = control;
        updateEditControls();
        control.addDisposeListener(e -> {
            if (lockControl == control) {
                lockControl = null;
            }
            if (!statusLabel.isDisposed()) {
                updateEditControls();
            }
        });
    }

    @Override
    public void updateCellValue(DBDAttributeBinding attribute, ResultSetRow row, int[] rowIndexes, Object ownerValue,
                                Object value, boolean updatePresentation) {
        model.updateCellValue(attribute, row, value);
        updateDirtyFlag();
        if (updatePresentation) {
            presentation.getControl().redraw();
        }
    }

    /**
     * Shows the panel beside the presentation: its toolbar above its contents.
     */
    public void showPanel(ResultSetPanelBase panel) {
        Composite area = UIUtils.createComposite(sash, 1);
        ToolBarManager toolBar = new ToolBarManager(SWT.FLAT | SWT.RIGHT);
        panel.contributeActions(toolBar);
        toolBar.createControl(area);
        panel.createContents(presentation, area).setLayoutData(new GridData(GridData.FILL_BOTH));
        visiblePanel = panel;
        sash.setWeights(60, 40);
        panel.activatePanel();
    }

    @Override
    public ResultSetPanelBase getVisiblePanel() {
        return visiblePanel;
    }

    /**
     * The listener runs each time the rows have been read again.
     */
    public void addDataListener(Runnable listener) {
        dataListeners.add(listener);
    }

    public void removeDataListener(Runnable listener) {
        dataListeners.remove(listener);
    }
}
