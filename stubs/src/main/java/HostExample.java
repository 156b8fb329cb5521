// Stand-in for the host platform: the host's start. It makes the Display and the stand-in platform, registers the
// plug-in's services and opens the one part named on the command line.

import com.renritor.ui.internal.preferences.PrefPageProjectSecurity;
import com.renritor.ui.security.UIServiceSecurityImpl;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.swt.widgets.Display;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.rcp.RCPProject;
import org.jkiss.dbeaver.registry.DataSourceDescriptor;
import org.jkiss.dbeaver.registry.DataSourceRegistry;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.runtime.ui.UIServiceSecurity;

public class HostExample {

    public static void main(String[] args) throws Exception {
        String part = args.length > 0 ? args[0] : "";
        Display display = Display.getDefault();
        DBWorkbench.registerService(UIServiceSecurity.class, new UIServiceSecurityImpl());
        switch (part) {
            case "password" -> password();
            case "project-security" -> projectSecurity();
            default -> {
                System.out.println("Usage: HostExample PART [FILE]; parts: password, project-security");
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

    private static void projectSecurity() {
        DBPProject project = DBWorkbench.getPlatform().getWorkspace().getProjects().getFirst();
        // Loading the data sources asks for the project password when one is set; a reset chosen there runs next
        DataSourceRegistry registry = (DataSourceRegistry) project.getDataSourceRegistry();
        while (Display.getCurrent().readAndDispatch()) {
            // run pending UI work
        }
        if (registry.getLastError() == null && registry.getDataSources().isEmpty()) {
            DataSourceDescriptor dataSource = new DataSourceDescriptor(registry, "local-db", "Local database");
            dataSource.getConnectionConfiguration().setUserName("app");
            dataSource.getConnectionConfiguration().setUserPassword("app-secret");
            registry.addDataSource(dataSource);
            registry.flushConfig();
        }
        System.out.println(registry.getLastError() == null ? "Project opened" : "Project not loaded: " + registry.getLastError().getMessage());
        for (DataSourceDescriptor dataSource : registry.getDataSources()) {
            System.out.println("Data source '" + dataSource.getName() + "': user " + dataSource.getConnectionConfiguration().getUserName()
                + ", password " + dataSource.getConnectionConfiguration().getUserPassword());
        }
        PrefPageProjectSecurity page = new PrefPageProjectSecurity();
        page.setTitle("Security");
        page.setElement(((RCPProject) project).getEclipseProject());
        PreferenceManager manager = new PreferenceManager();
        manager.addToRoot(new PreferenceNode("com.renritor.preferences.projectSecurity", page));
        PreferenceDialog dialog = new PreferenceDialog(null, manager);
        dialog.create();
        dialog.getShell().setText("Properties for " + project.getName());
        dialog.open();
        System.out.println("useProjectPassword=" + project.getProjectProperty("useProjectPassword")
            + ", secureProject=" + project.getProjectProperty("secureProject"));
    }
}
