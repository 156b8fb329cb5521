/*
 * Checks the project security preference page: setting and clearing a project password, and
 * turning configuration encryption on and off. Password prompts go through a replaced security
 * service that returns typedPassword. Other dialogs are answered by a repeating timer while
 * answering is true. Each test builds a project with one data source whose password is db-secret.
 * reopenedPassword reloads the project from disk to check that the credentials survive each
 * change.
 */
package com.renritor.ui.internal.preferences;

import static org.junit.jupiter.api.Assertions.*;
import static com.renritor.ui.Widgets.find;
import static com.renritor.ui.Widgets.onDialog;
import static com.renritor.ui.Widgets.press;

import com.renritor.ee.runtime.core.DBeaverEnterprisePreferences;
import com.renritor.model.app.ProjectAdvancedImpl;
import com.renritor.ui.internal.UICoreMessages;
import com.renritor.ui.security.UIServiceSecurityImpl;

import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.impl.app.BaseProjectImpl;
import org.jkiss.dbeaver.model.impl.app.DefaultValueEncryptor;
import org.jkiss.dbeaver.registry.DataSourceDescriptor;
import org.jkiss.dbeaver.registry.DataSourceRegistry;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.runtime.ui.UIServiceSecurity;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PrefPageProjectSecurityTest {

    private final Display display = Display.getDefault();
    private Shell shell;
    /**
     * The value every password prompt returns. Null stands for a cancelled prompt.
     */
    private String typedPassword;
    /**
     * This switches the auto-answering timer on or off. Tests that answer dialogs one by one turn
     * it off.
     */
    private boolean answering;

    @BeforeEach
    void setUp() {
        // Credentials are kept in the projects, not in secure storage (of the platform's runtime, started first)
        DBWorkbench.getPlatform();
        DBeaverEnterprisePreferences.getPreferences().putBoolean("security.secure.password.storage", false);
        shell = new Shell(display);
        // The password the user types into any password prompt
        DBWorkbench.registerService(UIServiceSecurity.class, new UIServiceSecurityImpl() {
            @Override
            public String askForPassword(String title, String message, String defPassword, boolean emptyPasswordAllowed) {
                return typedPassword;
            }

            @Override
            public String askForPassword(DBPProject project, String title, String message, String defPassword, boolean emptyPasswordAllowed) {
                return typedPassword;
            }
        });
        // Answers each dialog that opens: types the password into its password fields and presses its default button
        answering = true;
        // The timer reschedules itself every 100 ms until answering is false. It skips the test
        // shell and any hidden shell or shell without a default button. It fills every text field
        // with typedPassword and presses the default button.
        display.timerExec(100, new Runnable() {
            @Override
            public void run() {
                if (!answering) {
                    return;
                }
                for (Shell dialog : display.getShells()) {
                    if (dialog != shell && dialog.isVisible() && dialog.getDefaultButton() != null) {
                        for (Text text : find(dialog, Text.class)) {
                            text.setText(typedPassword);
                        }
                        dialog.getDefaultButton().notifyListeners(SWT.Selection, new Event());
                    }
                }
                display.timerExec(100, this);
            }
        });
    }

    @AfterEach
    void tearDown() {
        answering = false;
        shell.dispose();
    }

    private ProjectAdvancedImpl newProject() {
        ProjectAdvancedImpl project = (ProjectAdvancedImpl) DBWorkbench.getPlatform().getWorkspace().createProject("test-" + System.nanoTime());
        DataSourceRegistry registry = (DataSourceRegistry) project.getDataSourceRegistry();
        DataSourceDescriptor dataSource = new DataSourceDescriptor(registry, "db1", "Database");
        // The data source password the tests later expect to read back after reopening.
        dataSource.getConnectionConfiguration().setUserPassword("db-secret");
        registry.addDataSource(dataSource);
        registry.flushConfig();
        return project;
    }

    private PrefPageProjectSecurity openPage(ProjectAdvancedImpl project) {
        PrefPageProjectSecurity page = new PrefPageProjectSecurity();
        // The element is set before createControl so the page is built for this project.
        page.setElement(project.getEclipseProject());
        page.createControl(shell);
        return page;
    }

    /**
     * This is the first checkbox on the page, identified by the SWT.CHECK style bit.
     */
    private Button encryptCheckbox(PrefPageProjectSecurity page) {
        return find((Composite) page.getControl(), Button.class).stream()
            .filter(b -> (b.getStyle() & SWT.CHECK) != 0).findFirst().orElseThrow();
    }

    /**
     * The data source password as a new start of the program reads it.
     */
    private String reopenedPassword(ProjectAdvancedImpl project) {
        // The project is built again from its folder on disk, so only what was saved is read. A
        // load error fails the test before the password is read.
        ProjectAdvancedImpl reopened = new ProjectAdvancedImpl(project.getConfigFolder().getParent());
        DataSourceRegistry registry = (DataSourceRegistry) reopened.getDataSourceRegistry();
        assertNull(registry.getLastError());
        return registry.getDataSources().getFirst().getConnectionConfiguration().getUserPassword();
    }

    @Test
    void setPasswordThroughPage() {
        ProjectAdvancedImpl project = newProject();
        PrefPageProjectSecurity page = openPage(project);
        // Set before pressing so the password dialog the timer answers receives secret1.
        typedPassword = "secret1";
        press((Composite) page.getControl(), UICoreMessages.pref_page_project_security_project_password_set_label);
        // The first OK applies the password. Encryption is then turned on and the page is
        // confirmed again.
        assertTrue(page.performOk());
        // Apply, then encrypt and OK
        encryptCheckbox(page).setSelection(true);
        assertTrue(page.performOk());

        assertTrue(project.isProjectPasswordUsed());
        // Only the key made from secret1 is valid, so the stored key depends on the typed
        // password.
        assertTrue(project.isValidSecretKey(DefaultValueEncryptor.makeSecretKeyFromPassword("secret1")));
        assertFalse(project.isValidSecretKey(DefaultValueEncryptor.makeSecretKeyFromPassword("secret2")));
        assertEquals("db-secret", reopenedPassword(project));
    }

    @Test
    void clearRemovesPassword() {
        ProjectAdvancedImpl project = newProject();
        project.setProjectPassword("secret1");
        project.setProjectProperty("useProjectPassword", true);
        project.getDataSourceRegistry().flushConfig();
        PrefPageProjectSecurity page = openPage(project);
        // Dialogs are answered one at a time here. The first confirmation is declined, which must
        // leave the page valid.
        answering = false;
        onDialog(shell, dialog -> press(dialog, "No"));
        press((Composite) page.getControl(), UICoreMessages.pref_page_project_security_project_password_clear_label);
        assertTrue(page.isValid());
        onDialog(shell, dialog -> press(dialog, "Yes"));
        press((Composite) page.getControl(), UICoreMessages.pref_page_project_security_project_password_clear_label);
        // Any password prompt after the second Yes now returns null.
        typedPassword = null;
        onDialog(shell, dialog -> press(dialog, "Yes"));
        assertTrue(page.performOk());

        assertFalse(project.isProjectPasswordUsed());
        assertFalse(project.isValidSecretKey(DefaultValueEncryptor.makeSecretKeyFromPassword("secret1")));
        assertEquals("db-secret", reopenedPassword(project));
    }

    @Test
    void encryptionTogglesPlainConfiguration() throws Exception {
        ProjectAdvancedImpl project = newProject();
        Path config = project.getConfigFolder().resolve(DataSourceRegistry.CONFIG_FILE);
        PrefPageProjectSecurity page = openPage(project);
        Button encrypt = encryptCheckbox(page);

        encrypt.setSelection(true);
        assertTrue(page.performOk());
        // The bytes are decoded with new String because Files.readString throws on malformed
        // UTF-8, which encrypted content can contain. While encrypted, the plain text Database
        // must be absent.
        assertFalse(new String(Files.readAllBytes(config)).contains("Database"));
        encrypt.setSelection(false);
        assertTrue(page.performOk());
        // Once encryption is off, the configuration is readable text again.
        assertTrue(Files.readString(config).contains("Database"));
    }

    @Test
    void cancelledPasswordLeavesConfigurationUnwritten() throws Exception {
        ProjectAdvancedImpl project = newProject();
        project.setProjectPassword("secret1");
        project.setProjectProperty("useProjectPassword", true);
        project.setProjectProperty("secureProject", true);
        project.getDataSourceRegistry().flushConfig();
        Path config = project.getConfigFolder().resolve(DataSourceRegistry.CONFIG_FILE);
        // The file's bytes before the page runs, used to prove that nothing was written.
        byte[] saved = Files.readAllBytes(config);
        // Prompts now act as cancelled.
        typedPassword = null;
        // The program starts again: its project does not know the password
        DBWorkbench.getPlatform().getWorkspace().getProjects().remove(project);
        PrefPageProjectSecurity page = openPage((ProjectAdvancedImpl) DBWorkbench.getPlatform().getWorkspace().createProject(project.getName()));
        encryptCheckbox(page).setSelection(false);
        // performOk still returns true, but the file must be byte-for-byte unchanged.
        assertTrue(page.performOk());

        assertArrayEquals(saved, Files.readAllBytes(config));
        // Reopening needs the right password to read the encrypted configuration, and it still
        // yields db-secret.
        typedPassword = "secret1";
        assertEquals("db-secret", reopenedPassword(project));
    }

    @Test
    void validatePasswordRefusesWrongPasswordAndOtherProjects() {
        ProjectAdvancedImpl project = newProject();
        project.setProjectPassword("secret1");
        project.setProjectProperty("useProjectPassword", true);
        UIServiceSecurity security = DBWorkbench.getService(UIServiceSecurity.class);
        typedPassword = "secret1";
        // validatePassword asks through the replaced service: the set password passes and a wrong
        // one fails.
        assertTrue(security.validatePassword(project, "Password", "Enter it", false));

        typedPassword = "wrong";
        assertFalse(security.validatePassword(project, "Password", "Enter it", false));
        // A plain project at target/plain is refused even though the same wrong password is typed.
        assertFalse(security.validatePassword(new BaseProjectImpl(Path.of("target/plain")), "Password", "Enter it", false));
    }
}
