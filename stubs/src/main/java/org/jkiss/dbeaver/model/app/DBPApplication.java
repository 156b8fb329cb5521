// Stand-in for the host platform: the running application; standalone unless -Dhost.application=distributed.
package org.jkiss.dbeaver.model.app;

public class DBPApplication {

    public boolean isStandalone() {
        return !isDistributed();
    }

    public boolean isDistributed() {
        return "distributed".equals(System.getProperty("host.application"));
    }
}
