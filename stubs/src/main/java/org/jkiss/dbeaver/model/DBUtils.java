// Stand-in for the host platform: model helpers.
package org.jkiss.dbeaver.model;

import org.eclipse.core.runtime.IAdaptable;

public class DBUtils {

    public static <T> T getAdapter(Class<T> type, Object object) {
        if (type.isInstance(object)) {
            return type.cast(object);
        }
        return object instanceof IAdaptable adaptable ? adaptable.getAdapter(type) : null;
    }
}
