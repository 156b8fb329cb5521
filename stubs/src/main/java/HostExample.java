// Stand-in for the host platform: the host's start. It makes the Display and the stand-in platform, registers the
// plug-in's services and opens the one part named on the command line.

import com.renritor.ui.internal.preferences.PrefPageResultSetPresentationJSON;
import com.renritor.ui.internal.resultset.json.JSONPresentation;
import com.renritor.ui.internal.resultset.xml.XMLPresentation;
import com.renritor.ui.security.UIServiceSecurityImpl;

import java.nio.file.Path;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Shell;
import org.jkiss.dbeaver.ext.docfile.DocumentFileDataSource;
import org.jkiss.dbeaver.ui.controls.resultset.AbstractPresentation;
import org.jkiss.dbeaver.ui.controls.resultset.ResultSetViewer;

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
            case "json" -> documents(new JSONPresentation(), args[1]);
            case "xml" -> documents(new XMLPresentation(), args[1]);
            case "json-prefs" -> jsonPrefs();
            default -> {
                System.out.println("Usage: HostExample PART [FILE]; parts: password, json FILE, xml FILE, json-prefs");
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
     * The result set viewer over the document file driver, showing the file's documents in the presentation.
     */
    private static void documents(AbstractPresentation presentation, String file) {
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        shell.setText(file);
        shell.setLayout(new FillLayout());
        new ResultSetViewer(shell, new DocumentFileDataSource(Path.of(file)), presentation).refreshData();
        shell.setSize(900, 700);
        shell.open();
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
    }

    private static void jsonPrefs() {
        PreferenceManager manager = new PreferenceManager();
        PrefPageResultSetPresentationJSON page = new PrefPageResultSetPresentationJSON();
        page.setTitle("JSON presentation");
        manager.addToRoot(new PreferenceNode(PrefPageResultSetPresentationJSON.PAGE_ID, page));
        new PreferenceDialog(null, manager).open();
    }
}
