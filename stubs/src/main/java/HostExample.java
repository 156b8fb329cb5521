// Stand-in for the host platform: the host's start. It makes the Display and the stand-in platform, registers the
// plug-in's services and opens the one part named on the command line.

import com.renritor.ee.runtime.core.DBeaverEnterprisePreferences;
import com.renritor.ui.app.config.ProductConfigSecurityPage;
import com.renritor.ui.internal.preferences.security.SecureStoragePreferences;
import com.renritor.ui.security.PasswordProviderUtils;
import com.renritor.ui.security.UIServiceSecurityImpl;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.runtime.HostRuntime;
import org.jkiss.dbeaver.runtime.ui.UIServiceSecurity;
import org.jkiss.dbeaver.ui.app.config.pages.ProductConfigWizard;

public class HostExample {

    public static void main(String[] args) throws Exception {
        String part = args.length > 0 ? args[0] : "";
        Display display = Display.getDefault();
        DBWorkbench.registerService(UIServiceSecurity.class, new UIServiceSecurityImpl());
        switch (part) {
            case "password" -> password();
            case "secure-storage" -> secureStorage();
            case "product-config" -> productConfig();
            default -> {
                System.out.println("Usage: HostExample PART [FILE]; parts: password, secure-storage, product-config");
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

    private static void secureStorage() {
        HostRuntime.ensureStarted();
        PasswordProviderUtils.initializePasswordProviders();
        Shell shell = new Shell(Display.getDefault());
        shell.setText("Secure storage");
        shell.setLayout(new GridLayout(1, false));
        SecureStoragePreferences preferences = new SecureStoragePreferences(shell, 560, false);
        Button ok = new Button(shell, SWT.PUSH);
        ok.setText("OK");
        ok.addListener(SWT.Selection, e -> {
            preferences.performOk();
            shell.close();
        });
        shell.pack();
        shell.open();
        while (!shell.isDisposed()) {
            if (!shell.getDisplay().readAndDispatch()) {
                shell.getDisplay().sleep();
            }
        }
        printSecuritySettings();
    }

    private static void productConfig() {
        HostRuntime.ensureStarted();
        PasswordProviderUtils.initializePasswordProviders();
        ProductConfigWizard wizard = new ProductConfigWizard(new ProductConfigSecurityPage());
        if (wizard.getPageCount() == 0) {
            System.out.println("No product configuration page applies to this application");
            return;
        }
        System.out.println(new WizardDialog(null, wizard).open() == WizardDialog.OK ? "Finished" : "Cancelled");
        printSecuritySettings();
    }

    private static void printSecuritySettings() {
        var selected = PasswordProviderUtils.loadPasswordProviderSettings().selectedProvider();
        System.out.println("Password provider: " + (selected == null ? "none" : selected.getId()));
        System.out.println("Credentials in secure storage: " + DBeaverEnterprisePreferences.useSecurePreferences());
    }
}
