// Stand-in for the host platform: the progress monitor a long task reports to.
package org.jkiss.dbeaver.model.runtime;

public interface DBRProgressMonitor {

    void beginTask(String name, int totalWork);

    void subTask(String name);

    void worked(int work);

    void done();

    boolean isCanceled();
}
