// Stand-in for the host platform: the trace of an execution (what a query did).
package org.jkiss.dbeaver.model.exec.trace;

public interface DBCTrace {
}
