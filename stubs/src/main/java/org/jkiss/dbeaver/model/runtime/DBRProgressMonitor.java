// Stand-in for the host platform: a progress monitor.
package org.jkiss.dbeaver.model.runtime;

public interface DBRProgressMonitor {

    void beginTask(String name, int totalWork);

    void subTask(String name);

    void worked(int work);

    void done();
}
