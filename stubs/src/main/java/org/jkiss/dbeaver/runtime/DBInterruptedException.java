// Stand-in for the host platform: an operation cancelled by the user.
package org.jkiss.dbeaver.runtime;

import org.jkiss.dbeaver.DBException;

public class DBInterruptedException extends DBException {

    public DBInterruptedException(String message) {
        super(message);
    }
}
