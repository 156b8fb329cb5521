// Stand-in for the host platform: a content provider over a collection or an array.
package org.jkiss.dbeaver.ui.controls;

import java.util.Collection;

import org.eclipse.jface.viewers.IStructuredContentProvider;

public class ListContentProvider implements IStructuredContentProvider {

    @Override
    public Object[] getElements(Object input) {
        if (input instanceof Collection<?> collection) {
            return collection.toArray();
        }
        return input instanceof Object[] array ? array : new Object[0];
    }
}
