// Stand-in for the host platform: the kinds of application a feature can run in.
package org.jkiss.dbeaver.model.app;

public enum DBPApplicationType {
    DISTRIBUTED_WEB
}
