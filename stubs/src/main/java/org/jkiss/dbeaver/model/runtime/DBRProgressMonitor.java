// Stand-in for the host platform: a progress monitor.
package org.jkiss.dbeaver.model.runtime;

public interface DBRProgressMonitor {

    boolean isCanceled();
}
