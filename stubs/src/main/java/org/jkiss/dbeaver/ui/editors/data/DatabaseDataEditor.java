// Stand-in for the host platform: the editor of a data container's data: a result set viewer over it. The host picks
// the presentation; the stand-in takes it from the factory the host example sets.
package org.jkiss.dbeaver.ui.editors.data;

import java.util.function.Supplier;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.part.EditorPart;
import org.jkiss.dbeaver.model.struct.DBSDataContainer;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.ui.controls.resultset.AbstractPresentation;
import org.jkiss.dbeaver.ui.controls.resultset.ResultSetViewer;
import org.jkiss.dbeaver.ui.editors.IDatabaseEditorInput;

public class DatabaseDataEditor extends EditorPart {

    private static Supplier<AbstractPresentation> presentationFactory;
    private ResultSetViewer viewer;

    public static void setPresentationFactory(Supplier<AbstractPresentation> factory) {
        presentationFactory = factory;
    }

    @Override
    public void init(IEditorSite site, IEditorInput input) {
        setSite(site);
        setInput(input);
        setPartName(input.getName());
    }

    public DBSObject getDatabaseObject() {
        return ((IDatabaseEditorInput) getEditorInput()).getDatabaseObject();
    }

    @Override
    public void createPartControl(Composite parent) {
        viewer = new ResultSetViewer(parent, (DBSDataContainer) getDatabaseObject(), presentationFactory.get());
    }

    /**
     * Reads the data when the editor is shown.
     */
    protected void activatePart() {
        viewer.refreshData();
    }

    @Override
    public void doSave(IProgressMonitor monitor) {
        viewer.applyChanges();
    }

    @Override
    public void doSaveAs() {
    }

    @Override
    public boolean isDirty() {
        return viewer != null && viewer.isDirty();
    }

    @Override
    public boolean isSaveAsAllowed() {
        return false;
    }

    @Override
    public void setFocus() {
        viewer.getControl().setFocus();
    }
}
