// Stand-in for the host platform: general helpers of the platform.
package org.jkiss.dbeaver.utils;

import java.nio.file.Path;

import org.eclipse.core.runtime.IAdaptable;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class GeneralUtils {

    public static String getProductName() {
        return System.getProperty("host.product.name", "Renritor");
    }

    public static final String UTF8_ENCODING = "UTF-8";

    public static String getDefaultLineSeparator() {
        return System.lineSeparator();
    }

    /**
     * The object itself when it is of the type, else what its adapter gives, else null.
     */
    public static <T> T adapt(Object object, Class<T> type) {
        if (type.isInstance(object)) {
            return type.cast(object);
        }
        return object instanceof IAdaptable adaptable ? adaptable.getAdapter(type) : null;
    }

    public static Path getMetadataFolder() {
        return DBWorkbench.getPlatform().getWorkspace().getMetadataFolder();
    }

    public static IStatus makeExceptionStatus(Throwable error) {
        return Status.error(error.getMessage() == null ? error.toString() : error.getMessage(), error);
    }
}
