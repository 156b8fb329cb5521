/*
 * Shows a result set as a time-series chart inside the result set viewer. createPresentation
 * builds the chart control, calls the base class setup for the context menu and control tracking,
 * and applies the theme; the chart is then what getControl returns. refreshData only makes the
 * chart repaint, and the copy and selection methods return empty results, so nothing is copied
 * from the chart or selected in it.
 */
package com.renritor.ui.resultset.timeseries;

import java.util.Collections;
import java.util.Map;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.themes.ITheme;
import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.model.data.DBDAttributeBinding;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.controls.resultset.AbstractPresentation;
import org.jkiss.dbeaver.ui.controls.resultset.IResultSetController;
import org.jkiss.dbeaver.ui.controls.resultset.ResultSetCopySettings;
import org.jkiss.dbeaver.ui.editors.TextEditorUtils;

public abstract class AbstractTimeSeriesPresentation extends AbstractPresentation {
    /**
     * Created in createPresentation; the getters and refreshData expect that call to have run
     * first.
     */
    private TimeSeriesChartComposite chartComposite;
    
    
    @Override
    public void createPresentation(@NotNull final IResultSetController controller, @NotNull Composite parent) {
        super.createPresentation(controller, parent);
        
        // The chart is a child of the given parent and takes up the whole space it is given, since
        // GridData.FILL_BOTH applies when the parent uses a grid layout.
        chartComposite = new TimeSeriesChartComposite(this, parent, SWT.NONE);
        chartComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
        chartComposite.setFont(UIUtils.getMonospaceFont());
        chartComposite.addDisposeListener(e -> {
        });

        
        
        registerContextMenu();

        trackPresentationControl();

        TextEditorUtils.enableHostEditorKeyBindingsSupport(controller.getSite(), chartComposite);

        applyCurrentThemeSettings();
    }
    

    @Override
    protected void applyThemeSettings(ITheme currentTheme) {
    }
    
    
    private void onPaint(PaintEvent e) {
    }
    private void onMouseMove(MouseEvent e) {
    }
    private void onMouseDown(MouseEvent e) {
    }
    private void onMouseUp(MouseEvent e) {
    }
    private void onMouseDoubleClick(MouseEvent e) {
    }
    private void onFocusGain(FocusEvent e) {
    }
    
    
    @NotNull
    public TimeSeriesChartComposite getChartComposite() {
        return chartComposite;
    }

    
    @NotNull
    @Override
    public Composite getControl() {
        return chartComposite;
    }

    @Override
    public void refreshData(boolean refreshMetadata, boolean append, boolean keepState) {


        // Turning redraw off and back on makes SWT repaint the chart; no data is rebuilt here.
        chartComposite.setRedraw(false);
        chartComposite.setRedraw(true);
    }

    @Override
    public void formatData(boolean refreshData) {

    }

    @Override
    public void clearMetaData() {

    }

    @Override
    public void updateValueView() {

    }

    @Override
    public void changeMode(boolean recordMode) {

    }

    @Override
    public void scrollToRow(RowPosition where) {
        super.scrollToRow(where);
    }

    @Override
    public DBDAttributeBinding getCurrentAttribute() {
        // The chart has no cell selection, so the current attribute is taken from the model's
        // document attribute.
        return controller.getModel().getDocumentAttribute();
    }

    @NotNull
    @Override
    public Map<Transfer, Object> copySelection(ResultSetCopySettings settings) {
        // No transfer types are offered, so a copy from this presentation carries no data.
        return Collections.emptyMap();
    }

    @Override
    public ISelection getSelection() {
        // A new empty selection is returned on each call, and setSelection ignores its argument,
        // so the selection never changes.
        return new StructuredSelection();
    }

    @Override
    public void setSelection(ISelection selection) {

    }
}
