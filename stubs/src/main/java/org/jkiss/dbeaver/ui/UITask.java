// Stand-in for the host platform: a task that runs on the UI thread and hands back its result.
package org.jkiss.dbeaver.ui;

public abstract class UITask<RESULT> {

    private RESULT result;

    protected abstract RESULT runTask();

    public RESULT execute() {
        UIUtils.syncExec(() -> result = runTask());
        return result;
    }
}
