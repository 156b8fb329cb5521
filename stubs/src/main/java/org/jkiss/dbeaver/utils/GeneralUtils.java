// Stand-in for the host platform: general helpers (an error status for an exception).
package org.jkiss.dbeaver.utils;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class GeneralUtils {

    public static IStatus makeExceptionStatus(Throwable error) {
        return Status.error(error.getMessage() == null ? error.toString() : error.getMessage(), error);
    }
}
