/*
 * Tests the secret parameters provider preference page and its edit dialog against the real
 * parameters provider registry. Before each test the registry is emptied and a fresh FillLayout
 * shell is created; the shell is disposed afterwards. A configurator for the vault configuration
 * class is registered once for the whole class. Dialogs are answered by Widgets.onDialog handlers,
 * which must be queued before the action that opens them. Results are checked both in the page's
 * table and in what the registry stores.
 */
package com.renritor.ui.internal.preferences.secrets;

import static org.junit.jupiter.api.Assertions.*;
import static com.renritor.ui.Widgets.find;
import static com.renritor.ui.Widgets.onDialog;
import static com.renritor.ui.Widgets.press;

import com.renritor.model.datasource.parameters.DBPParametersConfiguration;
import com.renritor.model.datasource.parameters.registry.DBPParametersProviderRegistry;
import com.renritor.model.vault.VaultParametersProviderConfiguration;
import com.renritor.ui.internal.UICoreMessages;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.jkiss.dbeaver.registry.configurator.UIPropertyConfiguratorDescriptor;
import org.jkiss.dbeaver.registry.configurator.UIPropertyConfiguratorRegistry;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SecretProvidersPageTest {

    /**
     * This registry is a shared singleton whose contents outlast each test, which is why
     * clearConfigurations empties it first.
     */
    private final DBPParametersProviderRegistry registry = DBPParametersProviderRegistry.getInstance();
    private Shell shell;

    @BeforeAll
    static void registerConfigurator() {
        // What the host does at start (HostExample.registerConfigurators)
        UIPropertyConfiguratorRegistry.getInstance().addDescriptor(new UIPropertyConfiguratorDescriptor(
            VaultParametersProviderConfiguration.class.getName(), "com.renritor.ui.security.vault.VaultParametersProviderConfigurator"));
    }

    @BeforeEach
    void clearConfigurations() throws Exception {
        // Deleting every stored configuration by id gives each test an empty registry, so row
        // counts and getFirst() refer only to what the test adds.
        for (DBPParametersConfiguration cfg : registry.getAllConfigurations(true)) {
            registry.deleteConfiguration(cfg.getConfigurationId());
        }
        shell = new Shell(Display.getDefault());
        shell.setLayout(new FillLayout());
    }

    @AfterEach
    void closeShell() {
        shell.dispose();
    }

    /**
     * Returns the control right after the first Label whose text equals the given text exactly,
     * among that label's parent's children. This relies on each Text being created directly after
     * its Label in the same composite. No matching label throws NoSuchElementException, and a next
     * sibling that is not a Text throws ClassCastException.
     */
    static Text field(Composite shell, String label) {
        Label l = find(shell, Label.class).stream().filter(x -> label.equals(x.getText())).findFirst().orElseThrow();
        Control[] siblings = l.getParent().getChildren();
        return (Text) siblings[List.of(siblings).indexOf(l) + 1];
    }

    /**
     * Events are drained until none are pending, so the table has its rows before the first table
     * in the shell is returned.
     */
    private Table openPage() {
        new SecretParametersProvidersPrefPage().createControl(shell);
        while (Display.getDefault().readAndDispatch()) {
            // the page fills its table asynchronously
        }
        return find(shell, Table.class).getFirst();
    }

    /**
     * Fills the four vault fields by their label text. The id and name vary per test, while the
     * URL and token are fixed so they can be read back from the registry.
     */
    private static void fillVault(Shell s, String id, String name) {
        field(s, "ID").setText(id);
        field(s, "Name").setText(name);
        field(s, "Server URL").setText("https://vault.example.com:8200");
        field(s, "Token").setText("s.token");
    }

    /**
     * Stores a configuration that has only an id and a name straight into the registry, bypassing
     * the page, to set up an existing entry.
     */
    private VaultParametersProviderConfiguration storedVault(String id, String name) throws Exception {
        VaultParametersProviderConfiguration cfg = new VaultParametersProviderConfiguration();
        cfg.setConfigurationId(id);
        cfg.setConfigurationName(name);
        registry.addOrUpdateConfiguration(cfg);
        return cfg;
    }

    @Test
    void addVaultConfigurationThroughDialogs() {
        Table table = openPage();
        // Both handlers are queued before Add is pressed, because the press opens the provider
        // chooser and then the editor in turn. The chooser is accepted with its preset choice, and
        // the editor is filled and confirmed.
        onDialog("Choose provider", s -> press(s, "OK"));
        onDialog("Edit secret configuration", s -> {
            fillVault(s, "vault-1", "Main Vault");
            press(s, "OK");
        });
        press(shell, "Add secret parameters configuration");

        // Column 0 holds the configuration name and column 1 the provider's display name.
        assertEquals(1, table.getItemCount());
        assertEquals("Main Vault", table.getItem(0).getText(0));
        assertEquals("HashiCorp Vault", table.getItem(0).getText(1));
        List<DBPParametersConfiguration> stored = registry.getAllConfigurations(true);
        // The registry was emptied in setup, so the only stored entry is the one just added, and
        // its fields must match what was typed.
        VaultParametersProviderConfiguration vault = (VaultParametersProviderConfiguration) stored.getFirst();
        assertEquals("vault-1", vault.getConfigurationId());
        assertEquals("https://vault.example.com:8200", vault.getVaultUrl());
        assertEquals("s.token", vault.getToken());
    }

    @Test
    void duplicateIdShowsErrorAndKeepsDialogOpen() throws Exception {
        storedVault("dup", "Old");
        // The editor is opened directly, without the page, on a new vault configuration, so its OK
        // handling can be tested alone.
        EditConfigurationDialog dialog = new EditConfigurationDialog(null, registry.getProviderOrNull("vault"),
            new VaultParametersProviderConfiguration(), true);
        dialog.setBlockOnOpen(false);
        dialog.open();
        fillVault(dialog.getShell(), "dup", "New");
        // A one-element array lets the lambda record that the error dialog appeared, since a
        // lambda can only capture effectively final locals.
        boolean[] errorShown = {false};
        onDialog(UICoreMessages.secret_configuration_save_title, s -> {
            errorShown[0] = true;
            s.close();
        });
        // OK with an id that is already stored must show the save error, leave this dialog open
        // and keep the stored entry's old name.
        press(dialog.getShell(), "OK");

        assertTrue(errorShown[0]);
        assertFalse(dialog.getShell().isDisposed());
        assertEquals("Old", registry.getProviderConfiguration("dup").getConfigurationName());
        dialog.close();
    }

    @Test
    void deleteRemovesRowAndStoredEntry() throws Exception {
        storedVault("gone", "To delete");
        Table table = openPage();
        // select() fires no event, so Selection is sent by hand to let the page act on the chosen
        // row before Delete is pressed.
        table.select(0);
        table.notifyListeners(SWT.Selection, new Event());
        // The confirmation is answered Yes, so the delete goes ahead and removes both the row and
        // the stored entry.
        onDialog(UICoreMessages.secret_configuration_delete_confirm_title, s -> press(s, "Yes"));
        press(shell, "Delete configuration");

        assertEquals(0, table.getItemCount());
        assertTrue(registry.getAllConfigurations(true).isEmpty());
    }

    @Test
    void disabledSecretManagementShowsOnlyLabel() {
        // The property is cleared in finally, so a failure in createControl cannot leak the
        // disabled state into other tests. The widgets are already built by the time it is
        // cleared.
        System.setProperty("host.secretProviders", "false");
        try {
            new SecretParametersProvidersPrefPage().createControl(shell);
        } finally {
            System.clearProperty("host.secretProviders");
        }
        // With secret management off, the page builds no table and shows only the disabled message
        // label.
        assertTrue(find(shell, Table.class).isEmpty());
        assertTrue(find(shell, Label.class).stream().anyMatch(l -> UICoreMessages.preference_page_disabled_secret_management.equals(l.getText())));
    }
}
