/*
 * Runs kubectl config get-contexts through the shared executor and keeps the context names it
 * prints, one per line.
 */
package com.renritor.model.net.k8s;

import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.net.DBWHandlerConfiguration;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * The context names of a kubeconfig.
 */
public class K8SContextInfo {

    private final List<String> contexts;

    private K8SContextInfo(List<String> contexts) {
        this.contexts = contexts;
    }

    public List<String> getContexts() {
        return contexts;
    }

    public static K8SContextInfo getContextInfo(DBRProgressMonitor monitor, DBWHandlerConfiguration configuration) throws DBException {
        // With --output=name, kubectl prints only the context names, one per line.
        String output = KubeCtrlExecutor.executeCommand(monitor, configuration, false, "config", "get-contexts", "--output=name");
        // Lines are trimmed and blank ones dropped, so empty output gives an empty list.
        return new K8SContextInfo(output.lines().map(String::trim).filter(line -> !line.isEmpty()).toList());
    }
}
