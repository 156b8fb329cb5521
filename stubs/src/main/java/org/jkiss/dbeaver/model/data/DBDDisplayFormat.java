// Stand-in for the host platform: the format values are shown in.
package org.jkiss.dbeaver.model.data;

public enum DBDDisplayFormat {
    UI
}
