// Stand-in for the host platform: a session of an execution context.
package org.jkiss.dbeaver.model.exec;

public interface DBCSession extends AutoCloseable {

    @Override
    void close();
}
