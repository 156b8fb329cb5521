// Stand-in for the host platform: the host's start. It makes the Display and the stand-in platform, registers the
// plug-in's services and opens the one part named on the command line.

import com.renritor.ui.internal.preferences.PrefPageTrustStore;
import com.renritor.ui.security.UIServiceSecurityImpl;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.swt.widgets.Display;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.runtime.ui.UIServiceSecurity;

public class HostExample {

    public static void main(String[] args) throws Exception {
        String part = args.length > 0 ? args[0] : "";
        Display display = Display.getDefault();
        DBWorkbench.registerService(UIServiceSecurity.class, new UIServiceSecurityImpl());
        switch (part) {
            case "password" -> password();
            case "truststore" -> truststore();
            default -> {
                System.out.println("Usage: HostExample PART [FILE]; parts: password, truststore");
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

    private static void truststore() {
        PrefPageTrustStore page = new PrefPageTrustStore();
        page.setTitle("Trust store");
        PreferenceManager manager = new PreferenceManager();
        manager.addToRoot(new PreferenceNode("truststore", page));
        PreferenceDialog dialog = new PreferenceDialog(null, manager);
        // OK saves the platform store the page writes to
        dialog.setPreferenceStore(DBWorkbench.getPlatform().getPreferenceStore());
        dialog.open();
    }
}
