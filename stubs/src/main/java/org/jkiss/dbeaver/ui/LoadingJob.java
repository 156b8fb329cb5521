// Stand-in for the host platform: a job that runs a load service in the background and hands its result to a
// visualizer on the UI thread.
package org.jkiss.dbeaver.ui;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.jkiss.dbeaver.model.runtime.AbstractJob;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.runtime.load.AbstractLoadService;
import org.jkiss.dbeaver.model.runtime.load.ILoadVisualizer;
import org.jkiss.dbeaver.runtime.DBWorkbench;

public class LoadingJob<RESULT> extends AbstractJob {

    private final AbstractLoadService<RESULT> service;
    private final ILoadVisualizer<RESULT> visualizer;
    private volatile boolean delivered;

    private LoadingJob(AbstractLoadService<RESULT> service, ILoadVisualizer<RESULT> visualizer) {
        super(service.getServiceName());
        this.service = service;
        this.visualizer = visualizer;
    }

    public static <RESULT> LoadingJob<RESULT> createService(AbstractLoadService<RESULT> service, ILoadVisualizer<RESULT> visualizer) {
        return new LoadingJob<>(service, visualizer);
    }

    @Override
    protected IStatus run(DBRProgressMonitor monitor) {
        try {
            RESULT result = service.evaluate(monitor);
            UIUtils.asyncExec(() -> {
                delivered = true;
                visualizer.completeLoading(result);
            });
            return Status.OK_STATUS;
        } catch (InvocationTargetException | InterruptedException e) {
            Throwable error = e instanceof InvocationTargetException ite ? ite.getTargetException() : e;
            UIUtils.asyncExec(() -> {
                delivered = true;
                DBWorkbench.getPlatformUI().showError(getName(), error.getMessage(), error);
            });
            return Status.CANCEL_STATUS;
        }
    }

    /**
     * Whether the result (or the error) has come to the UI thread.
     */
    public boolean isDelivered() {
        return delivered;
    }

    @Override
    public boolean belongsTo(Object family) {
        return family != null && family == service.getFamily();
    }
}
