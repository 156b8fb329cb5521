// Stand-in for the host platform: a tree content provider whose input is a collection or an array of roots.
package org.jkiss.dbeaver.ui.controls;

import java.util.Collection;

import org.eclipse.jface.viewers.ITreeContentProvider;

public abstract class TreeContentProvider implements ITreeContentProvider {

    @Override
    public Object[] getElements(Object inputElement) {
        return inputElement instanceof Collection<?> collection ? collection.toArray()
            : inputElement instanceof Object[] array ? array : new Object[0];
    }

    @Override
    public Object getParent(Object element) {
        return null;
    }
}
