// Stand-in for the host platform: what a connection editor lets the user change.
package org.jkiss.dbeaver.registry.configurator;

public enum DBPConnectionEditIntention {
    DEFAULT,
    CREDENTIALS_ONLY
}
