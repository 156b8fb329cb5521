// Stand-in for the host platform: the host's start. It makes the Display and the stand-in platform, registers the
// plug-in's services and opens the one part named on the command line.

import com.renritor.ui.internal.preferences.secrets.SecretParametersProvidersPrefPage;
import com.renritor.ui.security.UIServiceSecurityImpl;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.swt.widgets.Display;
import org.jkiss.dbeaver.registry.configurator.UIPropertyConfiguratorDescriptor;
import org.jkiss.dbeaver.registry.configurator.UIPropertyConfiguratorRegistry;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.runtime.ui.UIServiceSecurity;

public class HostExample {

    public static void main(String[] args) throws Exception {
        String part = args.length > 0 ? args[0] : "";
        Display display = Display.getDefault();
        DBWorkbench.registerService(UIServiceSecurity.class, new UIServiceSecurityImpl());
        registerConfigurators();
        switch (part) {
            case "password" -> password();
            case "secret-providers" -> secretProviders();
            default -> {
                System.out.println("Usage: HostExample PART [FILE]; parts: password, secret-providers");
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

    /**
     * The configurators the plug-in contributes, by class name: object type, then configurator.
     */
    private static void registerConfigurators() {
        UIPropertyConfiguratorRegistry registry = UIPropertyConfiguratorRegistry.getInstance();
        registry.addDescriptor(new UIPropertyConfiguratorDescriptor("com.renritor.model.vault.VaultParametersProviderConfiguration",
            "com.renritor.ui.security.vault.VaultParametersProviderConfigurator"));
        registry.addDescriptor(new UIPropertyConfiguratorDescriptor("com.renritor.model.cyberark.CyberArkParametersProviderConfiguration",
            "com.renritor.ui.security.cyberark.CyberArkParametersProviderConfigurator"));
    }

    private static void secretProviders() {
        SecretParametersProvidersPrefPage page = new SecretParametersProvidersPrefPage();
        page.setTitle("Secret providers");
        PreferenceManager manager = new PreferenceManager();
        manager.addToRoot(new PreferenceNode(SecretParametersProvidersPrefPage.PAGE_ID, page));
        new PreferenceDialog(null, manager).open();
    }
}
