// Stand-in for the host platform: a task that loads something in the background for a visualizer.
package org.jkiss.dbeaver.model.runtime.load;

import java.lang.reflect.InvocationTargetException;

import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public abstract class AbstractLoadService<RESULT> {

    private final String serviceName;

    protected AbstractLoadService(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getServiceName() {
        return serviceName;
    }

    public abstract RESULT evaluate(DBRProgressMonitor monitor) throws InvocationTargetException, InterruptedException;

    /**
     * The job family of the load (jobs of one family can be found and cancelled together).
     */
    public Object getFamily() {
        return this;
    }
}
