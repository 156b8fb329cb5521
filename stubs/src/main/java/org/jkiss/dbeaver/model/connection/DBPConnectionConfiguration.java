// Stand-in for the host platform: the host, port, database and user a connection uses.
package org.jkiss.dbeaver.model.connection;

public class DBPConnectionConfiguration {

    private String hostName;
    private String hostPort;
    private String databaseName;
    private String userName;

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

    public String getDatabaseName() {
        return databaseName;
    }

    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
