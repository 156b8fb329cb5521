/*
 * Opens a tunnel by running kubectl port-forward from a free loopback port to a port of the
 * configured resource, then points the connection settings at that local address. Opening blocks
 * until kubectl prints its forwarding line. After that, a daemon thread reads the rest of the
 * output. The running process is the only state; closeTunnel stops it and clears it, so a second
 * close does nothing.
 */
package com.renritor.model.net.k8s;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.net.DBWHandlerConfiguration;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.utils.CommonUtils;

/**
 * A tunnel through "kubectl port-forward": a free loopback port forwarded to the configured resource's port.
 */
public class K8STunnelImpl {

    private static final String LOCAL_HOST = "127.0.0.1";

    private Process process;

    /**
     * The port of the data source's own connection, or 0 when there is no data source or port.
     */
    public static int getDefaultRemotePort(DBWHandlerConfiguration configuration) {
        DBPDataSourceContainer dataSource = configuration.getDataSource();
        // A host port that is empty or not a number also gives 0.
        return dataSource == null ? 0 : CommonUtils.toInt(dataSource.getConnectionConfiguration().getHostPort(), 0);
    }

    /**
     * Starts port forwarding, waits until kubectl listens, and points the connection at the local port.
     */
    public DBPConnectionConfiguration initializeHandler(DBRProgressMonitor monitor, DBWHandlerConfiguration configuration, DBPConnectionConfiguration connectionInfo) throws DBException {
        String resource = configuration.getStringProperty("resource");
        if (CommonUtils.isEmpty(resource)) {
            throw new DBException("No Kubernetes resource to forward to");
        }
        // An empty, non-numeric or non-positive remotePort property falls back to the data
        // source's port. For example, with no property and a connection on port 5432, port 5432 is
        // forwarded.
        int remotePort = CommonUtils.toInt(configuration.getStringProperty("remotePort"), 0);
        if (remotePort <= 0) {
            remotePort = getDefaultRemotePort(configuration);
        }
        if (remotePort <= 0) {
            throw new DBException("No remote port to forward to");
        }
        int localPort;
        // Binding port 0 lets the system choose a free port. The socket closes at the end of this
        // block, so kubectl can bind that port next.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName(LOCAL_HOST))) {
            localPort = socket.getLocalPort();
        } catch (IOException e) {
            throw new DBException("No free local port", e);
        }
        // The last argument maps local to remote, for example 54321:5432.
        process = KubeCtrlExecutor.startCommand(configuration, true,
            "port-forward", "--address=" + LOCAL_HOST, resource, localPort + ":" + remotePort);
        BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        try {
            // kubectl prints "Forwarding from 127.0.0.1:PORT -> REMOTE" once it listens.
            String line;
            while ((line = output.readLine()) != null && !line.startsWith("Forwarding from")) {
                // skip
            }
            // The output ended before the forwarding line, so kubectl has exited and its error
            // output holds the reason. The process is stopped before throwing.
            if (line == null) {
                String error = new String(process.getErrorStream().readAllBytes(), StandardCharsets.UTF_8).trim();
                closeTunnel(monitor);
                throw new DBException(error.isEmpty() ? "kubectl port-forward has stopped" : error);
            }
        } catch (IOException e) {
            closeTunnel(monitor);
            throw new DBException("Error reading kubectl output", e);
        }
        // kubectl reports each connection; its output is read on so that it never blocks.
        Thread drain = new Thread(() -> {
            try {
                output.transferTo(Writer.nullWriter());
            } catch (IOException e) {
                // the tunnel has closed
            }
        }, "kubectl port-forward output");
        // As a daemon, this reader never keeps the JVM running.
        drain.setDaemon(true);
        drain.start();
        // The caller's settings object is changed in place and also returned.
        connectionInfo.setHostName(LOCAL_HOST);
        connectionInfo.setHostPort(String.valueOf(localPort));
        return connectionInfo;
    }

    public void closeTunnel(DBRProgressMonitor monitor) {
        // The field is cleared before stopping the process, so a repeated call finds nothing to
        // stop.
        Process tunnelProcess = process;
        process = null;
        if (tunnelProcess != null) {
            tunnelProcess.destroy();
            try {
                // kubectl gets up to five seconds to exit after a normal stop and is then killed.
                // An interrupt kills it at once.
                if (!tunnelProcess.waitFor(5, TimeUnit.SECONDS)) {
                    tunnelProcess.destroyForcibly();
                }
            } catch (InterruptedException e) {
                tunnelProcess.destroyForcibly();
            }
        }
    }
}
