// Stand-in for the host platform: an action that gives a result.
package org.jkiss.dbeaver.model.runtime;

import org.jkiss.dbeaver.DBException;

public interface DBRInvoker<T> {

    T invoke() throws DBException;
}
