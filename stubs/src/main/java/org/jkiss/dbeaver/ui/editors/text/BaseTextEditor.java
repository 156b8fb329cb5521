// Stand-in for the host platform: the base text editor part: a JFace text viewer over the input's bytes; saving
// writes the text back into the input.
package org.jkiss.dbeaver.ui.editors.text;

import java.nio.charset.Charset;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.part.EditorPart;
import org.jkiss.dbeaver.ui.editors.BinaryEditorInput;

public class BaseTextEditor extends EditorPart {

    private TextViewer textViewer;
    private boolean dirty;

    @Override
    public void init(IEditorSite site, IEditorInput input) {
        setSite(site);
        setInput(input);
    }

    @Override
    public void createPartControl(Composite parent) {
        BinaryEditorInput input = (BinaryEditorInput) getEditorInput();
        textViewer = new TextViewer(parent, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
        textViewer.setDocument(new Document(new String(input.getData(), Charset.forName(input.getEncoding()))));
        textViewer.setEditable(!input.isReadOnly());
        textViewer.getTextWidget().setFont(JFaceResources.getTextFont());
        // Only the flag changes and no PROP_DIRTY change is fired, unlike an Eclipse text editor,
        // so listeners on the part learn of edits only by calling isDirty.
        textViewer.addTextListener(e -> dirty = true);
    }

    public TextViewer getTextViewer() {
        return textViewer;
    }

    @Override
    public void doSave(IProgressMonitor monitor) {
        BinaryEditorInput input = (BinaryEditorInput) getEditorInput();
        input.setData(textViewer.getDocument().get().getBytes(Charset.forName(input.getEncoding())));
        dirty = false;
    }

    @Override
    public void doSaveAs() {
    }

    @Override
    public boolean isDirty() {
        return dirty;
    }

    @Override
    public boolean isSaveAsAllowed() {
        return false;
    }

    @Override
    public void setFocus() {
        textViewer.getTextWidget().setFocus();
    }
}
