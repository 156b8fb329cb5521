// Stand-in for the host platform: a task run in a progress dialog while the UI waits for it.
package org.jkiss.dbeaver.runtime;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.runtime.DefaultProgressMonitor;
import org.jkiss.dbeaver.ui.UIUtils;

public abstract class AbstractTrackingJob {

    private final String name;

    protected AbstractTrackingJob(String name) {
        this.name = name;
    }

    protected abstract void execute(DBRProgressMonitor monitor) throws Throwable;

    /**
     * Called when the user cancels the task.
     */
    protected void canceling() {
    }

    /**
     * Runs the job in a forked thread under a progress dialog; its exception comes back wrapped.
     */
    public static void executeInProgressMonitor(AbstractTrackingJob job) throws InvocationTargetException {
        ProgressMonitorDialog dialog = new ProgressMonitorDialog(UIUtils.getActiveWorkbenchShell()) {
            @Override
            protected void configureShell(org.eclipse.swt.widgets.Shell shell) {
                super.configureShell(shell);
                shell.setText(job.name);
            }

            @Override
            protected void cancelPressed() {
                super.cancelPressed();
                job.canceling();
            }
        };
        try {
            dialog.run(true, true, monitor -> {
                try {
                    job.execute(new DefaultProgressMonitor(monitor));
                } catch (Throwable e) {
                    throw new InvocationTargetException(e);
                }
            });
        } catch (InterruptedException e) {
            throw new InvocationTargetException(e);
        }
    }
}
