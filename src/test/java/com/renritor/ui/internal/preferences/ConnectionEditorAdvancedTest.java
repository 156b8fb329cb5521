/*
 * Checks the connection editor's secret-provider section: choosing a configuration, typing a
 * secret name, saving, and clearing. Each test starts with no provider configurations and a new
 * project holding one data source. It adds vault configurations, builds the editor through
 * openEditor, and changes widgets found in the shell. Some results are read back from disk through
 * a freshly built project.
 */
package com.renritor.ui.internal.preferences;

import static org.junit.jupiter.api.Assertions.*;
import static com.renritor.ui.Widgets.find;

import com.renritor.ee.runtime.core.DBeaverEnterprisePreferences;
import com.renritor.model.app.ProjectAdvancedImpl;
import com.renritor.model.datasource.DataSourceDescriptorPro;
import com.renritor.model.datasource.parameters.DBPDatasourceExternalParameters;
import com.renritor.model.datasource.parameters.DBPParametersConfiguration;
import com.renritor.model.datasource.parameters.registry.DBPParametersProviderRegistry;
import com.renritor.model.vault.VaultParametersProviderConfiguration;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.jkiss.dbeaver.registry.DataSourceRegistry;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ConnectionEditorAdvancedTest {

    /**
     * The registry is a shared singleton, so setUp deletes every configuration in it. Otherwise
     * configurations added by one test would show up in the next.
     */
    private final DBPParametersProviderRegistry configs = DBPParametersProviderRegistry.getInstance();
    private Shell shell;
    private ProjectAdvancedImpl project;
    private DataSourceRegistry registry;
    private DataSourceDescriptorPro dataSource;

    @BeforeEach
    void setUp() throws Exception {
        // Credentials are kept in the projects, not in secure storage
        DBeaverEnterprisePreferences.getPreferences().putBoolean("security.secure.password.storage", false);
        for (DBPParametersConfiguration cfg : configs.getAllConfigurations(true)) {
            configs.deleteConfiguration(cfg.getConfigurationId());
        }
        shell = new Shell(Display.getDefault());
        // The nanoTime suffix gives each test its own project name.
        project = (ProjectAdvancedImpl) DBWorkbench.getPlatform().getWorkspace().createProject("test-" + System.nanoTime());
        registry = (DataSourceRegistry) project.getDataSourceRegistry();
        dataSource = new DataSourceDescriptorPro(registry, "db1", "Database");
        registry.addDataSource(dataSource);
    }

    @AfterEach
    void tearDown() {
        shell.dispose();
    }

    private void addVault(String id, String name) throws Exception {
        VaultParametersProviderConfiguration cfg = new VaultParametersProviderConfiguration();
        cfg.setConfigurationId(id);
        cfg.setConfigurationName(name);
        configs.addOrUpdateConfiguration(cfg);
    }

    /**
     * Controls are created before loadSettings fills them from the data source. The empty runnable
     * is passed as the change callback.
     */
    private ConnectionEditorAdvanced openEditor() {
        ConnectionEditorAdvanced editor = new ConnectionEditorAdvanced();
        editor.createControl(shell, dataSource, () -> { });
        editor.loadSettings(dataSource);
        return editor;
    }

    /**
     * Combo.select does not fire a selection event in SWT, so listeners are notified by hand for
     * the editor to react.
     */
    private void choose(int index) {
        Combo combo = find(shell, Combo.class).getFirst();
        combo.select(index);
        combo.notifyListeners(SWT.Selection, new Event());
    }

    @Test
    void savesChosenConfigurationAndSecretName() throws Exception {
        addVault("vault-a", "Vault A");
        addVault("vault-b", "Vault B");
        ConnectionEditorAdvanced editor = openEditor();
        // Index 0 is a no-provider entry, as the clearing test shows, so with two vaults index 2
        // selects vault-b.
        choose(2);
        find(shell, Text.class).getFirst().setText("db/prod");
        editor.saveSettings(dataSource);
        // flushConfig writes the registry to disk, and the reloaded project below reads only from
        // disk, so the asserted values must have been persisted.
        registry.flushConfig();

        DataSourceRegistry reloaded = (DataSourceRegistry) new ProjectAdvancedImpl(project.getConfigFolder().getParent()).getDataSourceRegistry();
        DBPDatasourceExternalParameters params = ((DataSourceDescriptorPro) reloaded.getDataSources().getFirst()).getExternalParametersConfig();
        assertEquals("vault-b", params.getConfigurationId());
        assertEquals("db/prod", params.getSecretName());
    }

    @Test
    void emptySecretNameOrNoneClearsStoredParameters() throws Exception {
        addVault("vault-a", "Vault A");
        addVault("vault-b", "Vault B");
        dataSource.setExternalParametersConfig(new DBPDatasourceExternalParameters("vault-b", "old"));
        ConnectionEditorAdvanced editor = openEditor();
        Text secretName = find(shell, Text.class).getFirst();
        // Existing parameters are shown on load: the combo names the configured vault and the text
        // holds the stored secret name.
        assertEquals("Vault B", find(shell, Combo.class).getFirst().getText());
        assertEquals("old", secretName.getText());

        // An empty secret name saves as no parameters at all.
        secretName.setText("");
        editor.saveSettings(dataSource);
        assertNull(dataSource.getExternalParametersConfig());

        secretName.setText("new");
        // Choosing the no-provider entry disables the secret field and makes the editor
        // incomplete. Saving then clears the parameters even though the field still holds new.
        choose(0);
        assertFalse(secretName.isEnabled());
        assertFalse(editor.isComplete());
        editor.saveSettings(dataSource);
        assertNull(dataSource.getExternalParametersConfig());
    }

    @Test
    void oneConfigurationGivesProviderGroupWithoutCombo() throws Exception {
        addVault("only", "Only Vault");
        ConnectionEditorAdvanced editor = openEditor();
        // With a single configuration there is no combo to choose from, only a group titled with
        // the provider's name.
        assertTrue(find(shell, Combo.class).isEmpty());
        assertEquals("HashiCorp Vault", find(shell, Group.class).getFirst().getText());

        find(shell, Text.class).getFirst().setText("db/one");
        editor.saveSettings(dataSource);
        // The saved parameters take the only configuration's id without any choice being made.
        assertEquals("only", dataSource.getExternalParametersConfig().getConfigurationId());
    }

    @Test
    void disabledSecretProvidersShowNothingAndClearParameters() throws Exception {
        addVault("vault-a", "Vault A");
        dataSource.setExternalParametersConfig(new DBPDatasourceExternalParameters("vault-a", "old"));
        // With this property set to false the editor creates no controls. Saving still clears the
        // parameters stored earlier.
        System.setProperty("host.secretProviders", "false");
        try {
            ConnectionEditorAdvanced editor = openEditor();
            assertEquals(0, shell.getChildren().length);
            editor.saveSettings(dataSource);
        } finally {
            // The property is cleared in finally so it cannot affect other tests.
            System.clearProperty("host.secretProviders");
        }
        assertNull(dataSource.getExternalParametersConfig());
    }
}
