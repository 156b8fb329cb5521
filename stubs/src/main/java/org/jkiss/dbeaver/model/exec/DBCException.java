// Stand-in for the host platform: the platform's execution exception.
package org.jkiss.dbeaver.model.exec;

import org.jkiss.dbeaver.DBException;

public class DBCException extends DBException {

    public DBCException(String message, Throwable cause) {
        super(message, cause);
    }
}
