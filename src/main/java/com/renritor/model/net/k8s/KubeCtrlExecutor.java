/*
 * Builds and runs kubectl command lines for a tunnel configuration. startCommand puts the parts in
 * order: the executable (the kubectlPath preference when set, otherwise plain kubectl found on the
 * PATH), then --kubeconfig, --context and, if asked, --namespace, taken from the configuration's
 * config, context and namespace properties, then the caller's arguments. executeCommand starts a
 * process through startCommand, reads its standard output and error as UTF-8, and turns a non-zero
 * exit into a DBException.
 */
package com.renritor.model.net.k8s;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ModelPreferences;
import org.jkiss.dbeaver.model.net.DBWHandlerConfiguration;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.utils.CommonUtils;

/**
 * Runs kubectl (the "kubectlPath" preference, else kubectl on the PATH) with the kubeconfig, context and
 * namespace of a tunnel configuration.
 */
public class KubeCtrlExecutor {

    /**
     * Read again on every start, so a changed path applies to the next command.
     */
    public static final String PREF_KUBECTL_PATH = "kubectlPath";

    /**
     * Runs kubectl and returns its output; a failed run is a DBException with kubectl's error text.
     */
    public static String executeCommand(DBRProgressMonitor monitor, DBWHandlerConfiguration configuration, boolean useNamespace, String... args) throws DBException {
        Process process = startCommand(configuration, useNamespace, args);
        try {
            String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            // Trimmed so that whitespace-only error output counts as empty and the exit-code
            // message is used instead.
            String error = new String(process.getErrorStream().readAllBytes(), StandardCharsets.UTF_8).trim();
            int exitCode = process.waitFor();
            if (exitCode != 0) {
                throw new DBException(error.isEmpty() ? "kubectl exited with code " + exitCode : error);
            }
            return output;
        } catch (IOException e) {
            throw new DBException("Error reading kubectl output", e);
        } catch (InterruptedException e) {
            // Asks the child process to stop before rethrowing, so an interrupted caller does not
            // leave kubectl running.
            process.destroy();
            throw new DBException("kubectl was interrupted", e);
        }
    }

    /**
     * Returns the started process without waiting for it, so the caller owns its streams and
     * decides when it ends.
     */
    static Process startCommand(DBWHandlerConfiguration configuration, boolean useNamespace, String... args) throws DBException {
        List<String> command = new ArrayList<>();
        String path = ModelPreferences.getPreferences().getString(PREF_KUBECTL_PATH);
        command.add(CommonUtils.isEmpty(path) ? "kubectl" : path);
        addOption(command, "--kubeconfig=", configuration.getStringProperty("config"));
        addOption(command, "--context=", configuration.getStringProperty("context"));
        if (useNamespace) {
            addOption(command, "--namespace=", configuration.getStringProperty("namespace"));
        }
        // Caller arguments come after the global options. For example, args config get-contexts
        // with config /k and context dev give kubectl --kubeconfig=/k --context=dev config
        // get-contexts.
        command.addAll(List.of(args));
        try {
            return new ProcessBuilder(command).start();
        } catch (IOException e) {
            // The first element is the executable, so the message names the binary that could not
            // be started.
            throw new DBException("Cannot run " + command.getFirst() + ": " + e.getMessage(), e);
        }
    }

    /**
     * A null or empty value adds no option at all, so kubectl uses its own default for that
     * setting.
     */
    private static void addOption(List<String> command, String option, String value) {
        if (!CommonUtils.isEmpty(value)) {
            command.add(option + value);
        }
    }
}
