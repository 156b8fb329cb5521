// Stand-in for the host platform: runtime helpers (the OS, running a task).
package org.jkiss.dbeaver.utils;

import java.lang.reflect.InvocationTargetException;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRRunnableWithProgress;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;

public class RuntimeUtils {

    public static boolean isMacOS() {
        return System.getProperty("os.name", "").toLowerCase().contains("mac");
    }

    /**
     * Runs the task in the calling thread; its failure comes back as a DBException with the task's cause.
     */
    public static boolean runTask(DBRRunnableWithProgress task, String taskName, long waitTime)
        throws DBException, InterruptedException {
        try {
            task.run(new VoidProgressMonitor());
            return true;
        } catch (InvocationTargetException e) {
            Throwable cause = e.getTargetException();
            throw new DBException(taskName + ": " + cause.getMessage(), cause);
        }
    }

    public static boolean isWindows() {
        return System.getProperty("os.name", "").startsWith("Windows");
    }
}
