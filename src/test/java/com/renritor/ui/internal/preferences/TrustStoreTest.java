/*
 * Tests the local trust store through its controller, and through the preference page and import
 * dialog built on it. The controller test imports a PEM file holding two certificates under a
 * unique alias, reloads the store to check that the change persisted, then deletes one entry. The
 * page tests write the store id into the "security.truststore.id" preference before creating
 * PrefPageTrustStore in a fresh Shell; reset() puts that preference back to its default after each
 * test. The dialog test opens ImportCertificateDialog without blocking and sets its text fields
 * directly to see when OK turns on.
 */
package com.renritor.ui.internal.preferences;

import static org.junit.jupiter.api.Assertions.*;
import static com.renritor.ui.Widgets.button;
import static com.renritor.ui.Widgets.find;

import com.renritor.model.security.truststore.CertDescriptor;
import com.renritor.model.security.truststore.LocalTrustStoreController;
import com.renritor.model.security.truststore.keystore.KeyStoreRegistry;
import com.renritor.ui.internal.dialogs.ImportCertificateDialog;

import java.nio.file.Path;
import java.security.KeyStore;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.internal.WorkbenchMessages;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class TrustStoreTest {

    /**
     * This is a shared singleton, so every test reads and writes the same persisted store and
     * aliases must not collide between runs.
     */
    private static final LocalTrustStoreController CONTROLLER = LocalTrustStoreController.INSTANCE;
    private static final String LOCAL = KeyStoreRegistry.LOCAL_TRUST_STORE_ID;

    /**
     * Collects the alias of each certificate the controller reports for the store, so tests can
     * check membership without relying on order.
     */
    static List<String> aliases(KeyStore keyStore) throws Exception {
        return CONTROLLER.getCertificates(keyStore).stream().map(CertDescriptor::getAlias).toList();
    }

    /**
     * The preference must be set before createControl, because the page resolves the store id
     * while building; an unknown id makes it throw. The caller owns the returned shell and must
     * dispose it.
     */
    static Shell openPage(String keyStoreId) {
        DBWorkbench.getPlatform().getPreferenceStore().setValue("security.truststore.id", keyStoreId);
        Shell shell = new Shell(Display.getDefault());
        new PrefPageTrustStore().createControl(shell);
        return shell;
    }

    @AfterEach
    void reset() {
        DBWorkbench.getPlatform().getPreferenceStore().setToDefault("security.truststore.id");
    }

    @Test
    void importListReloadAndDelete() throws Exception {
        Path pem = Path.of(getClass().getResource("two-certs.pem").toURI());
        // The nanoTime suffix keeps the alias unique, so entries left in the persisted store by
        // earlier runs cannot clash with it.
        String alias = "t" + System.nanoTime();
        KeyStore keyStore = CONTROLLER.getTrustStoreInstance(LOCAL);
        // Two certificates give two entries: the first keeps the alias as given and the second
        // gets alias + "-1", as the next assertion checks.
        assertEquals(2, CONTROLLER.addCertificates(LOCAL, keyStore, alias, pem).size());
        assertTrue(aliases(keyStore).containsAll(List.of(alias, alias + "-1")));

        // A fresh instance from the controller shows the additions were persisted, not only held
        // in the first in-memory KeyStore.
        KeyStore reloaded = CONTROLLER.getTrustStoreInstance(LOCAL);
        assertTrue(aliases(reloaded).containsAll(List.of(alias, alias + "-1")));
        // The delete goes through the reloaded instance and is checked on yet another instance, so
        // it must persist and must leave the first alias in place.
        CONTROLLER.removeCertificate(LOCAL, reloaded, alias + "-1");
        List<String> after = aliases(CONTROLLER.getTrustStoreInstance(LOCAL));
        assertTrue(after.contains(alias));
        assertFalse(after.contains(alias + "-1"));
    }

    @Test
    void readOnlyStoreDisablesImportAndDelete() {
        Shell shell = openPage(LOCAL);
        Button importButton = button(shell, "Import");
        Button deleteButton = button(shell, WorkbenchMessages.Workbench_delete);
        // Both actions start enabled with the local store selected, so the later false checks show
        // the switch to the JDK store caused the change.
        assertTrue(importButton.isEnabled() && deleteButton.isEnabled());

        // Each store radio carries its store id as widget data, so matching on the data avoids
        // depending on label text.
        Button jdk = find(shell, Button.class).stream()
            .filter(b -> KeyStoreRegistry.JDK_TRUST_STORE_ID.equals(b.getData())).findFirst().orElseThrow();
        Button local = find(shell, Button.class).stream().filter(b -> LOCAL.equals(b.getData())).findFirst().orElseThrow();
        // setSelection fires no events, so selection is changed by hand and listeners are notified
        // for each button, as a real radio click would do.
        jdk.setSelection(true);
        local.setSelection(false);
        jdk.notifyListeners(SWT.Selection, null);
        // The button being deselected is told too
        local.notifyListeners(SWT.Selection, null);
        assertFalse(importButton.isEnabled());
        assertFalse(deleteButton.isEnabled());
        // The table still lists entries after the switch, so the read-only store is shown rather
        // than emptied.
        assertTrue(find(shell, org.eclipse.swt.widgets.Table.class).getFirst().getItemCount() > 0);
        shell.dispose();
    }

    @Test
    void unknownKeyStoreIdFailsThePage() {
        RuntimeException e = assertThrows(RuntimeException.class, () -> openPage("missing"));
        assertEquals("KeyStoreDescriptor not found for id: missing", e.getMessage());
    }

    @Test
    void importDialogNeedsAliasAndExistingPath() throws Exception {
        Display display = Display.getDefault();
        ImportCertificateDialog dialog = new ImportCertificateDialog(null);
        dialog.setBlockOnOpen(false);
        dialog.open();
        // readAndDispatch returns false once no events are pending, so this drains the queue
        // without blocking.
        while (display.readAndDispatch()) {
            // let the dialog disable OK
        }
        // The field order is assumed here: index 0 is the alias and index 1 is the file path.
        List<Text> texts = find(dialog.getShell(), Text.class);
        Button ok = button(dialog.getShell(), IDialogConstants.OK_LABEL);
        String existing = Path.of(getClass().getResource("two-certs.pem").toURI()).toString();
        assertFalse(ok.isEnabled());

        // OK needs both a non-empty alias and a path to an existing file. Setting the path alone
        // keeps OK off, and the ".missing" suffix turns it off again.
        texts.get(1).setText(existing);
        assertFalse(ok.isEnabled());
        texts.get(0).setText("ca");
        assertTrue(ok.isEnabled());
        texts.get(1).setText(existing + ".missing");
        assertFalse(ok.isEnabled());
        dialog.close();
    }
}
