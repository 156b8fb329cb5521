// Stand-in for the host platform: the host's start. It makes the Display and the stand-in platform, registers the
// plug-in's services and opens the one part named on the command line.

import com.renritor.model.net.k8s.KubeCtrlExecutor;
import com.renritor.ui.connections.k8s.K8STunnelConfiguratorUI;
import com.renritor.ui.connections.k8s.PrefPageKubernetes;
import com.renritor.ui.connections.proxy.AdvancedProxyConfiguratorUI;
import com.renritor.ui.security.UIServiceSecurityImpl;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.jkiss.dbeaver.ModelPreferences;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.net.DBWHandlerConfiguration;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.runtime.ui.UIServiceSecurity;
import org.jkiss.dbeaver.ui.IObjectPropertyConfigurator;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.dialogs.BaseDialog;
import org.jkiss.dbeaver.ui.preferences.PreferencePageRegistry;
import org.jkiss.utils.CommonUtils;

public class HostExample {

    public static void main(String[] args) throws Exception {
        String part = args.length > 0 ? args[0] : "";
        Display display = Display.getDefault();
        DBWorkbench.registerService(UIServiceSecurity.class, new UIServiceSecurityImpl());
        PreferencePageRegistry.register(PrefPageKubernetes.PAGE_ID, PrefPageKubernetes::new);
        ModelPreferences.getPreferences().setDefault(KubeCtrlExecutor.PREF_KUBECTL_PATH, Path.of("stubs/k8s/kubectl").toAbsolutePath().toString());
        switch (part) {
            case "password" -> password();
            case "k8s-prefs" -> k8sPrefs();
            case "k8s-tunnel" -> k8sTunnel();
            case "proxy" -> proxy();
            default -> {
                System.out.println("Usage: HostExample PART [FILE]; parts: password, k8s-prefs, k8s-tunnel, proxy");
                System.exit(2);
            }
        }
        display.dispose();
    }

    private static void password() {
        UIServiceSecurity security = DBWorkbench.getService(UIServiceSecurity.class);
        String password = security.askForPassword("Enter password", "Password of the example", null, false);
        System.out.println(password == null ? "askForPassword: cancelled" : "askForPassword returned: " + password);
        String newPassword = security.askForNewPassword("New password", null);
        System.out.println(newPassword == null ? "askForNewPassword: cancelled" : "askForNewPassword returned: " + newPassword);
    }

    private static void k8sPrefs() {
        UIUtils.showPreferencesFor(null, null, PrefPageKubernetes.PAGE_ID);
        System.out.println("kubectlPath: " + ModelPreferences.getPreferences().getString(KubeCtrlExecutor.PREF_KUBECTL_PATH));
    }

    private static void k8sTunnel() throws IOException {
        configureHandler("k8s-tunnel", new K8STunnelConfiguratorUI(),
            Map.of("config", Path.of("stubs/k8s/kubeconfig").toAbsolutePath().toString(), "context", "local"));
    }

    private static void proxy() throws IOException {
        configureHandler("proxy", new AdvancedProxyConfiguratorUI(), Map.of());
    }

    /**
     * Opens the configurator for the handler configuration kept in the workspace (or the first values); OK saves it
     * (all but the password) and prints it. The handler belongs to an example data source at localhost:5432.
     */
    private static void configureHandler(String id, IObjectPropertyConfigurator<Object, DBWHandlerConfiguration> configurator,
                                         Map<String, String> firstValues) throws IOException {
        Path file = DBWorkbench.getPlatform().getWorkspace().getMetadataFolder().resolve(id + ".properties");
        Properties stored = new Properties();
        if (Files.exists(file)) {
            try (Reader reader = Files.newBufferedReader(file)) {
                stored.load(reader);
            }
        } else {
            stored.putAll(firstValues);
        }
        DBPConnectionConfiguration connection = new DBPConnectionConfiguration();
        connection.setHostName("localhost");
        connection.setHostPort("5432");
        DBWHandlerConfiguration configuration = new DBWHandlerConfiguration(id, () -> connection);
        stored.forEach((name, value) -> configuration.setProperty((String) name, value));
        configuration.setUserName((String) configuration.getProperties().remove("@user"));
        BaseDialog dialog = new BaseDialog(null, id, null) {
            @Override
            protected Composite createDialogArea(Composite parent) {
                Composite area = super.createDialogArea(parent);
                configurator.createControl(area, null, () -> enableButton(OK, configurator.isComplete()));
                configurator.loadSettings(configuration);
                return area;
            }

            @Override
            protected void okPressed() {
                configurator.saveSettings(configuration);
                super.okPressed();
            }
        };
        if (dialog.open() == IDialogConstants.OK_ID) {
            Properties saved = new Properties();
            configuration.getProperties().forEach((name, value) -> saved.setProperty(name, String.valueOf(value)));
            saved.setProperty("@user", CommonUtils.notEmpty(configuration.getUserName()));
            try (Writer writer = Files.newBufferedWriter(file)) {
                saved.store(writer, id);
            }
            System.out.println(id + " saved: " + configuration.getProperties() + ", user: " + configuration.getUserName()
                + ", password: " + (CommonUtils.isEmpty(configuration.getPassword()) ? "empty" : "set (not saved)"));
        }
    }
}
