// Stand-in for the host platform: an editor input over bytes held in memory; it is its own storage.
package org.jkiss.dbeaver.ui.editors;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class BinaryEditorInput implements IEditorInput, IStorage {

    private final String name;
    private byte[] data;
    private final boolean readOnly;
    private final String encoding;

    public BinaryEditorInput(String name, byte[] data, boolean readOnly, String encoding) {
        this.name = name;
        this.data = data;
        this.readOnly = readOnly;
        this.encoding = encoding;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public String getEncoding() {
        return encoding;
    }

    @Override
    public InputStream getContents() {
        return new ByteArrayInputStream(data);
    }

    @Override
    public IPath getFullPath() {
        return null;
    }

    @Override
    public boolean isReadOnly() {
        return readOnly;
    }

    @Override
    public boolean exists() {
        return true;
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
        return null;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public IPersistableElement getPersistable() {
        return null;
    }

    @Override
    public String getToolTipText() {
        return name;
    }

    @Override
    public <T> T getAdapter(Class<T> adapter) {
        return adapter.isInstance(this) ? adapter.cast(this) : null;
    }
}
