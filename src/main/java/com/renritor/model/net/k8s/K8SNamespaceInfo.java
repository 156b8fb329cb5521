/*
 * Runs kubectl get namespaces and keeps the namespace names, stripped of their resource prefix.
 */
package com.renritor.model.net.k8s;

import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.net.DBWHandlerConfiguration;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * The namespace names of the configured context's cluster.
 */
public class K8SNamespaceInfo {

    private final List<String> namespaces;

    private K8SNamespaceInfo(List<String> namespaces) {
        this.namespaces = namespaces;
    }

    public List<String> getNamespaces() {
        return namespaces;
    }

    public static K8SNamespaceInfo getNamespaceInfo(DBRProgressMonitor monitor, DBWHandlerConfiguration configuration) throws DBException {
        // The name is the text after the first slash, so namespace/default gives default. A line
        // without a slash is kept whole, because indexOf gives -1 and substring then starts at 0.
        String output = KubeCtrlExecutor.executeCommand(monitor, configuration, false, "get", "namespaces", "--output=name");
        // Each line is "namespace/NAME".
        return new K8SNamespaceInfo(output.lines().map(String::trim).filter(line -> !line.isEmpty())
            .map(line -> line.substring(line.indexOf('/') + 1)).toList());
    }
}
