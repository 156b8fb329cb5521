/*
 * Exercises the Kubernetes tunnel configurator UI against a kubectl stub, set as the kubectl path
 * preference, and a fake cluster described in cluster.json whose db service points at a local
 * ServerSocket. Before each test the UI opens on a new shell with the kubeconfig and the dev
 * context loaded. Dialogs the UI opens modally are handled by onDialog, which polls from display
 * timers and stores what it read in seen before the pressed button returns. The tests cover
 * loading contexts, picking resources, the missing-resource message, a real forwarding through
 * K8STunnelImpl, the preference page and kubectl errors.
 */
package com.renritor.ui.connections.k8s;

import static com.renritor.model.net.k8s.KubeCtrlExecutor.PREF_KUBECTL_PATH;
import static com.renritor.ui.Widgets.find;
import static com.renritor.ui.Widgets.press;
import static org.junit.jupiter.api.Assertions.*;

import com.renritor.model.net.k8s.K8STunnelImpl;
import com.renritor.ui.internal.UICoreMessages;

import java.io.IOException;
import java.net.*;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.List;
import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.*;
import org.jkiss.dbeaver.ModelPreferences;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.impl.preferences.FilePreferenceStore;
import org.jkiss.dbeaver.model.messages.ModelMessages;
import org.jkiss.dbeaver.model.net.DBWHandlerConfiguration;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

public class K8STunnelConfiguratorTest {

    @TempDir
    static Path dir;
    static ServerSocket service;
    Display display = Display.getDefault();
    Shell shell = new Shell(display);
    K8STunnelConfiguratorUI ui = new K8STunnelConfiguratorUI();
    String seen;

    @BeforeAll
    static void cluster() throws IOException {
        // Port 0 picks a free loopback port, and that port is written into cluster.json so that
        // forwarding to db reaches this socket.
        service = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        // accept gives up after 10 s instead of hanging the test when no connection is forwarded.
        service.setSoTimeout(10000);
        Files.writeString(dir.resolve("cluster.json"), "{\"serverVersion\":\"v1.30.9-test\",\"namespaces\":{\"default\":"
            + "{\"services\":{\"db\":{\"5432\":" + service.getLocalPort() + "}},\"pods\":{\"job-0\":{}}}}}");
        // Two contexts on the same cluster; the load-contexts test expects them in this order.
        Files.writeString(dir.resolve("kubeconfig"), "clusters:\n- cluster:\n    server: file:cluster.json\n  name: test\n"
            + "contexts:\n- context:\n    cluster: test\n  name: dev\n- context:\n    cluster: test\n  name: prod\n");
    }

    @BeforeEach
    void open() {
        // An absolute path, so the stub is found whatever the working directory is; the preference
        // is set again before every test.
        ModelPreferences.getPreferences().setValue(PREF_KUBECTL_PATH, Path.of("stubs/k8s/kubectl").toAbsolutePath().toString());
        ui.createControl(shell, null, () -> { });
        var configuration = new DBWHandlerConfiguration("k8s", null);
        configuration.setProperties(Map.of("config", dir.resolve("kubeconfig").toString(), "context", "dev"));
        ui.loadSettings(configuration);
        shell.open();
    }

    @AfterEach
    void close() {
        shell.dispose();
    }

    /**
     * Text fields in widget-tree order; the tests use index 0 as the kubeconfig path, 1 as the
     * resource and 2 as the port.
     */
    Text text(int index) {
        return find(shell, Text.class).get(index);
    }

    // Reads and closes the dialog with this title; closes all dialogs after 20 s.
    void onDialog(String title, Function<Shell, String> action) {
        long end = System.currentTimeMillis() + 20000;
        // The one-element array lets the lambda schedule itself again, because a lambda cannot
        // refer to its own variable.
        Runnable[] poll = new Runnable[1];
        poll[0] = () -> {
            var dialog = Arrays.stream(display.getShells()).filter(s -> title.equals(s.getText()) && s.isVisible()).findFirst().orElse(null);
            if (dialog != null) {
                try {
                    seen = action.apply(dialog);
                } catch (RuntimeException e) {
                    seen = e.toString();
                }
                // The action may already have closed the dialog, for example through a default
                // selection.
                if (!dialog.isDisposed()) {
                    dialog.close();
                }
            } else if (System.currentTimeMillis() < end) {
                display.timerExec(100, poll[0]);
            } else {
                // On timeout every other shell is closed, so a stuck modal dialog lets the pressed
                // button return and the test fail.
                Arrays.stream(display.getShells()).filter(s -> s != shell).forEach(Shell::close);
            }
        };
        // Scheduled before press, because press blocks in the modal dialog's event loop and the
        // timer runs inside that loop.
        display.timerExec(100, poll[0]);
    }

    @Test
    void loadContextsFillsComboAndKeepsText() {
        Combo context = find(shell, Combo.class).getFirst();
        context.setText("typed");
        press(shell, UICoreMessages.k8s_load_contexts);
        assertEquals(List.of("dev", "prod"), List.of(context.getItems()));
        assertEquals("typed", context.getText());
    }

    void chooseResource(String name) {
        onDialog(UICoreMessages.k8s_resources, dialog -> {
            Table table = find(dialog, Table.class).getFirst();
            Event event = new Event();
            event.item = Arrays.stream(table.getItems()).filter(i -> i.getText(0).equals(name)).findFirst().orElseThrow();
            table.notifyListeners(SWT.Selection, event);
            // Selection marks the row, and DefaultSelection, the double-click event, confirms the
            // choice.
            table.notifyListeners(SWT.DefaultSelection, event);
            return null;
        });
        press(shell, UICoreMessages.k8s_find_resource);
    }

    @Test
    void findResourceFillsResourceAndPort() {
        chooseResource("db");
        assertEquals("service/db", text(1).getText());
        assertEquals("5432", text(2).getText());
        // A port typed by hand must survive choosing the pod, which has no ports in the fake
        // cluster.
        text(2).setText("7777");
        chooseResource("job-0");
        var saved = new DBWHandlerConfiguration("k8s", null);
        ui.saveSettings(saved);
        // Loading an empty configuration in between shows that the second load really sets the
        // fields rather than leaving old text.
        ui.loadSettings(new DBWHandlerConfiguration("k8s", null));
        ui.loadSettings(saved);
        assertEquals("pod/job-0", text(1).getText());
        assertEquals("7777", text(2).getText());
    }

    @Test
    void emptyResourceIncompleteAndOnlyMessage() {
        assertFalse(ui.isComplete());
        // The message is the only window beside the form: no forwarding was started
        onDialog(UICoreMessages.k8s_missing_resource_title, dialog -> String.valueOf(display.getShells().length));
        press(shell, UICoreMessages.k8s_test_forwarding);
        assertEquals("2", seen);
    }

    @Test
    void testForwardingShowsVersionThroughRealTunnel() throws Exception {
        text(1).setText("service/db");
        text(2).setText("5432");
        onDialog(ModelMessages.dialog_connection_wizard_start_connection_monitor_success, dialog -> find(dialog, Text.class).getFirst().getText());
        press(shell, UICoreMessages.k8s_test_forwarding);
        // The text shows the server version from cluster.json, as the stub reports it.
        assertTrue(seen.contains("v1.30.9-test"));
        // No kubectl child process may still be running once the test forwarding is done.
        assertTrue(ProcessHandle.current().children().noneMatch(ProcessHandle::isAlive));

        var configuration = new DBWHandlerConfiguration("k8s", null);
        ui.saveSettings(configuration);
        var tunnel = new K8STunnelImpl();
        // A separate tunnel built from the saved settings; its host and port are the local end of
        // the forwarding.
        var connection = tunnel.initializeHandler(new VoidProgressMonitor(), configuration, new DBPConnectionConfiguration());
        int port = Integer.parseInt(connection.getHostPort());
        // accept returns once the forwarded connection reaches the fake service, within the 10 s
        // timeout.
        try (Socket socket = new Socket(connection.getHostName(), port); Socket forwarded = service.accept()) {
            assertTrue(forwarded.isConnected());
        } finally {
            tunnel.closeTunnel(new VoidProgressMonitor());
            service.close();
        }
        // After closeTunnel the local port must refuse connections.
        assertThrows(IOException.class, () -> new Socket("127.0.0.1", port).close());
    }

    @Test
    void prefPageStoresKubectlPath() throws IOException {
        var page = new PrefPageKubernetes();
        page.createControl(shell);
        find(shell, Text.class).getLast().setText("/opt/kubectl");
        page.performOk();
        // Reads the value back from platform.prefs itself, to show that performOk wrote it to
        // disk.
        var file = DBWorkbench.getPlatform().getWorkspace().getMetadataFolder().resolve("platform.prefs");
        assertEquals("/opt/kubectl", new FilePreferenceStore(file).getString(PREF_KUBECTL_PATH));
        // Restores the default and saves it, so the stored path does not carry over into later
        // runs.
        ModelPreferences.getPreferences().setToDefault(PREF_KUBECTL_PATH);
        ModelPreferences.getPreferences().save();
    }

    @Test
    void failingKubectlShowsItsError() {
        // A kubeconfig path that does not exist makes kubectl fail, and its error text must reach
        // the dialog.
        text(0).setText(dir.resolve("missing").toString());
        onDialog(UICoreMessages.k8s_namespaces_error, dialog -> find(dialog, Label.class).stream().map(Label::getText).toList().toString());
        press(shell, UICoreMessages.k8s_load_namespaces);
        assertTrue(seen.contains("missing: no such file or directory"));
    }
}
