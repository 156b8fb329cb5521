// Stand-in for the host platform: a background job (an Eclipse job) that runs with the platform's progress monitor.
package org.jkiss.dbeaver.model.runtime;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;

public abstract class AbstractJob extends Job {

    protected AbstractJob(String name) {
        super(name);
    }

    @Override
    protected final IStatus run(IProgressMonitor monitor) {
        return run(new DefaultProgressMonitor(monitor));
    }

    protected abstract IStatus run(DBRProgressMonitor monitor);
}
