// Stand-in for the host platform: a load service that reads from a data source through its execution context.
package org.jkiss.dbeaver.model.runtime.load;

import org.jkiss.dbeaver.model.exec.DBCExecutionContext;

public abstract class DatabaseLoadService<RESULT> extends AbstractLoadService<RESULT> {

    private final DBCExecutionContext executionContext;

    protected DatabaseLoadService(String serviceName, DBCExecutionContext executionContext) {
        super(serviceName);
        this.executionContext = executionContext;
    }

    @Override
    public Object getFamily() {
        return executionContext;
    }
}
