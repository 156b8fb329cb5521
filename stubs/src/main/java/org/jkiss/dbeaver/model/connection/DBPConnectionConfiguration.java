// Stand-in for the host platform: the connection settings of a data source. User and password are secrets: they are
// kept by the project's secret controller, not in the configuration file.
package org.jkiss.dbeaver.model.connection;

import java.util.LinkedHashMap;
import java.util.Map;

public class DBPConnectionConfiguration {

    private transient String userName;
    private transient String userPassword;
    private final Map<String, String> properties = new LinkedHashMap<>();

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    public Map<String, String> getProperties() {
        return properties;
    }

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
