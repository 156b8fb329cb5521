// Stand-in for the host platform: why a session is opened.
package org.jkiss.dbeaver.model.exec;

public enum DBCExecutionPurpose {
    UTIL
}
