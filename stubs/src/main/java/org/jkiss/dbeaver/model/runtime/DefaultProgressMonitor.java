// Stand-in for the host platform: the platform's progress monitor over an Eclipse progress monitor.
package org.jkiss.dbeaver.model.runtime;

import org.eclipse.core.runtime.IProgressMonitor;

public record DefaultProgressMonitor(IProgressMonitor monitor) implements DBRProgressMonitor {

    @Override
    public void beginTask(String name, int totalWork) {
        monitor.beginTask(name, totalWork);
    }

    @Override
    public void subTask(String name) {
        monitor.subTask(name);
    }

    @Override
    public void worked(int work) {
        monitor.worked(work);
    }

    @Override
    public void done() {
        monitor.done();
    }
}
