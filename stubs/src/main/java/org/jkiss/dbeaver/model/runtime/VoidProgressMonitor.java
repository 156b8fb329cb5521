// Stand-in for the host platform: a monitor that reports nothing.
package org.jkiss.dbeaver.model.runtime;

public class VoidProgressMonitor implements DBRProgressMonitor {

    @Override
    public void beginTask(String name, int totalWork) {
    }

    @Override
    public void subTask(String name) {
    }

    @Override
    public void worked(int work) {
    }

    @Override
    public void done() {
    }
}
