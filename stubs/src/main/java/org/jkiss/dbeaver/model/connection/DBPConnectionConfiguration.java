// Stand-in for the host platform: the host and port a connection uses.
package org.jkiss.dbeaver.model.connection;

public class DBPConnectionConfiguration {

    private String hostName;
    private String hostPort;

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getHostPort() {
        return hostPort;
    }

    public void setHostPort(String hostPort) {
        this.hostPort = hostPort;
    }
}
