/*
 * Tests the secure storage preference block and password provider initialization. Each test starts
 * and ends with the provider whose id is DEFAULT_ID set as preferred, so no test inherits
 * another's choice. Tests drive the block's widgets through buttons and click, call performOk, and
 * check the effect in provider settings, global settings, secure preferences or the workspace info
 * file. The last test instead disables every provider and checks that initializePasswordProviders
 * falls back to the default.
 */
package com.renritor.ui.internal.preferences.security;

import static org.junit.jupiter.api.Assertions.*;

import com.renritor.ee.runtime.core.DBeaverEnterprisePreferences;
import com.renritor.ui.Widgets;
import com.renritor.ui.internal.UICoreMessages;
import com.renritor.ui.security.PasswordProviderUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.equinox.internal.security.storage.friends.PasswordProviderDescription;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jkiss.dbeaver.registry.settings.GlobalSettings;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.utils.GeneralUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SecureStoragePreferencesTest {

    private static final String DEFAULT_ID = PasswordProviderUtils.DBEAVER_MASTER_PASSWORD_PROVIDER_ID;
    private Shell shell;

    /**
     * Filters by style bit, for example SWT.RADIO or SWT.CHECK, because push, radio and check
     * buttons all share the Button class. The order is whatever Widgets.find returns.
     */
    static List<Button> buttons(Composite parent, int style) {
        return Widgets.find(parent, Button.class).stream().filter(b -> (b.getStyle() & style) != 0).toList();
    }

    /**
     * A check button flips its state, while any other button is set to selected. Listeners are
     * then notified, because setSelection alone fires no event. For example, a checked box becomes
     * unchecked, but a radio ends selected whatever its state before.
     */
    static void click(Button button) {
        button.setSelection((button.getStyle() & SWT.CHECK) != 0 ? !button.getSelection() : true);
        button.notifyListeners(SWT.Selection, null);
    }

    @BeforeEach
    void open() {
        // Secure storage is of the platform's runtime, started first
        DBWorkbench.getPlatform();
        PasswordProviderUtils.setPreferredProvider(find(DEFAULT_ID));
        shell = new Shell(Display.getDefault());
        shell.setLayout(new GridLayout());
    }

    @AfterEach
    void close() {
        shell.dispose();
        PasswordProviderUtils.setPreferredProvider(find(DEFAULT_ID));
    }

    /**
     * Looks up the provider by id among those loadPasswordProviderSettings reports. An unknown id
     * fails the test with an AssertionError that carries the id.
     */
    private static PasswordProviderDescription find(String id) {
        for (PasswordProviderDescription provider : PasswordProviderUtils.loadPasswordProviderSettings().providers()) {
            if (provider.getId().equals(id)) {
                return provider;
            }
        }
        throw new AssertionError(id);
    }

    @Test
    void choosingAnotherProviderAndOkSelectsItEverywhere() {
        SecureStoragePreferences preferences = new SecureStoragePreferences(shell, 500, false);
        List<Button> radios = buttons(shell, SWT.RADIO);
        assertTrue(radios.size() >= 2);
        // Any radio that is not selected stands for a provider other than the current one. All
        // radios are cleared first, so only that one ends up selected, as in a real radio group.
        Button other = radios.stream().filter(b -> !b.getSelection()).findFirst().orElseThrow();
        radios.forEach(b -> b.setSelection(false));
        click(other);
        preferences.performOk();

        // Each radio carries its PasswordProviderDescription as widget data, which gives the
        // chosen id.
        String chosenId = ((PasswordProviderDescription) other.getData()).getId();
        assertNotEquals(DEFAULT_ID, chosenId);
        // OK must update both the provider settings and the global preferred-provider property.
        assertEquals(chosenId, PasswordProviderUtils.loadPasswordProviderSettings().selectedProvider().getId());
        assertEquals(chosenId, GlobalSettings.getInstance().getGlobalProperty(PasswordProviderUtils.PREFERRED_PASSWORD_PROVIDER_PROP));
    }

    @Test
    void removePasswordDeletesStorageAndPageGoesOn() throws Exception {
        // A value is stored and flushed so that the remove action has something to delete.
        SecurePreferencesFactory.getDefault().put("removed", "value", false);
        SecurePreferencesFactory.getDefault().flush();
        new SecureStoragePreferences(shell, 500, false);
        // The confirmation handler is queued before the click and answers Yes.
        Widgets.onDialog(shell, dialog -> Widgets.press(dialog, "Yes"));
        click(Widgets.button(shell, UICoreMessages.pref_page_security_remove_password_button));

        // After removal the page stays open, the stored value is gone and the passwordWasCleared
        // flag is set.
        assertFalse(shell.isDisposed());
        assertNull(SecurePreferencesFactory.getDefault().get("removed", null));
        assertTrue(SecurePreferencesFactory.getDefault().getBoolean("passwordWasCleared", false));
    }

    @Test
    void togglingCredentialsTwiceSavesNothing() throws Exception {
        // The info file is deleted first, so if it is absent after OK, nothing was written.
        Path info = GeneralUtils.getMetadataFolder().resolve("workspace-info.properties");
        Files.deleteIfExists(info);
        boolean stored = DBeaverEnterprisePreferences.useSecurePreferences();
        SecureStoragePreferences preferences = new SecureStoragePreferences(shell, 500, true);
        // The second check button is taken to be the credentials option.
        Button credentials = buttons(shell, SWT.CHECK).get(1);
        // Two clicks return the box to its starting state, so OK has no change to save and the
        // stored setting must stay as read before.
        click(credentials);
        click(credentials);
        preferences.performOk();

        assertFalse(Files.exists(info));
        assertEquals(stored, DBeaverEnterprisePreferences.useSecurePreferences());
    }

    @Test
    void initializeAdoptsDefaultProviderWhenNothingIsStored() throws Exception {
        // An empty preferred property, plus every provider id in the disabled list, leaves no
        // provider selected, as the assertion below checks. resetPasswordProviders is called so
        // the reload sees the new list.
        GlobalSettings.getInstance().setGlobalProperty(PasswordProviderUtils.PREFERRED_PASSWORD_PROVIDER_PROP, "");
        var node = PasswordProviderUtils.getSecurityPreferences();
        node.put("org.eclipse.equinox.security.preferences.disabledProviders", Arrays.stream(
            PasswordProviderUtils.loadPasswordProviderSettings().providers()).map(PasswordProviderDescription::getId).collect(Collectors.joining(",")));
        node.flush();
        PasswordProviderUtils.resetPasswordProviders();
        assertNull(PasswordProviderUtils.loadPasswordProviderSettings().selectedProvider());

        // Initialization must fill the empty preference with DEFAULT_ID and select that provider.
        PasswordProviderUtils.initializePasswordProviders();

        assertEquals(DEFAULT_ID, GlobalSettings.getInstance().getGlobalProperty(PasswordProviderUtils.PREFERRED_PASSWORD_PROVIDER_PROP));
        assertEquals(DEFAULT_ID, PasswordProviderUtils.loadPasswordProviderSettings().selectedProvider().getId());
    }
}
