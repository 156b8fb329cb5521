/*
 * Static helpers that read and change which Equinox secure-storage password provider is active.
 * Choosing a provider means disabling every other one through the security plugin's
 * configuration-scope preferences, and the choice is mirrored in a global property.
 * loadPasswordProviderSettings reads those preferences back to work out which provider is
 * currently in effect. initializePasswordProviders runs at startup and uses both sources to bring
 * the two back into line. Other helpers delete the default secure storage, check for recovery
 * hints and identify legacy provider IDs.
 */
package com.renritor.ui.security;

import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.StringJoiner;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.equinox.internal.security.storage.PasswordProviderSelector;
import org.eclipse.equinox.internal.security.storage.friends.InternalExchangeUtils;
import org.eclipse.equinox.internal.security.storage.friends.IStorageConstants;
import org.eclipse.equinox.internal.security.storage.friends.PasswordProviderDescription;
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.equinox.security.storage.StorageException;
import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.registry.settings.GlobalSettings;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.utils.CommonUtils;
import org.osgi.service.prefs.BackingStoreException;

public class PasswordProviderUtils {

    public static final String DBEAVER_MASTER_PASSWORD_PROVIDER_ID = "com.renritor.app.advanced.dbeaverpasswordprovider";
    public static final String PREFERRED_PASSWORD_PROVIDER_PROP = "preferred-password-provider";
    public static final String ECLIPSE_SECURITY_PLUGIN = "org.eclipse.equinox.security";
    private static final String LEGACY_MACOS_PROVIDER_ID = "org.eclipse.equinox.security.OSXKeystoreIntegration";
    private static final String LEGACY_LINUX_PROVIDER_ID = "org.eclipse.equinox.security.LinuxKeystoreIntegration";
    private static final Log log = Log.getLog(PasswordProviderUtils.class);

    /**
     * Selects a provider by disabling all the others: the disabled-providers key holds a
     * comma-joined list of every other provider ID.
     */
    public static void setPreferredProvider(@NotNull PasswordProviderDescription selectedProvider) {
        List<PasswordProviderDescription> allProviders = InternalExchangeUtils.passwordProvidersFind();

        StringJoiner disabledModules = new StringJoiner(",");
        for (PasswordProviderDescription item : allProviders) {
            if (!item.getId().equals(selectedProvider.getId())) {
                disabledModules.add(item.getId());
            }
        }
        // Clears the selector's caches before the new disabled list is written.
        PasswordProviderSelector.getInstance().clearCaches();
        IEclipsePreferences node = getSecurityPreferences();
        node.put(IStorageConstants.DISABLED_PROVIDERS_KEY, disabledModules.toString());
        try {
            // A flush failure is only logged, so the global property below is still updated even
            // if the preference file was not saved.
            node.flush();
        } catch (BackingStoreException e) {
            log.error("Password providers config save error", e);
        }
        GlobalSettings.getInstance().setGlobalProperty(PREFERRED_PASSWORD_PROVIDER_PROP, selectedProvider.getId());
    }

    @Nullable
    public static IEclipsePreferences getSecurityPreferences() {
        return ConfigurationScope.INSTANCE.getNode(ECLIPSE_SECURITY_PLUGIN);
    }

    @NotNull
    public static Set<String> getDisabledModules() {
        // A missing key reads as an empty string, which yields a set holding one empty entry, so
        // no real provider ID matches it.
        String savedValue = getSecurityPreferences().get(IStorageConstants.DISABLED_PROVIDERS_KEY, "");
        return Set.of(savedValue.split(","));
    }

    @NotNull
    public static PasswordProvidersInfo loadPasswordProviderSettings() {
        Set<String> disabledModules = getDisabledModules();
        List<PasswordProviderDescription> providers = InternalExchangeUtils.passwordProvidersFind();

        int selectedProviderPriority = Integer.MIN_VALUE;
        PasswordProviderDescription[] passwordProviders = new PasswordProviderDescription[providers.size()];
        PasswordProviderDescription selectedProvider = null;
        for (int i = 0; i < providers.size(); i++) {
            PasswordProviderDescription provider = providers.get(i);
            passwordProviders[i] = provider;
            if (disabledModules.contains(provider.getId())) {
                continue;
            }
            if (provider.getPriority() > selectedProviderPriority) {
                selectedProviderPriority = provider.getPriority();
                selectedProvider = provider;
            }
        }
        return new PasswordProvidersInfo(passwordProviders, selectedProvider);
    }

    /**
     * Does nothing when there is no default storage location. Otherwise it wipes and deletes the
     * storage, records the cleared flag and runs the restart callback.
     */
    public static void deleteDefaultStorage(@NotNull Runnable restart) {
        URL location = InternalExchangeUtils.defaultStorageLocation();
        if (location == null) {
            return;
        }
        ISecurePreferences defaultStorage = SecurePreferencesFactory.getDefault();
        defaultStorage.clear();
        defaultStorage.removeNode();
        InternalExchangeUtils.defaultStorageDelete();
        try {
            // The cleared flag is written to the result of a fresh getDefault call made after the
            // deletion, with encryption off (the third argument). A failure is only logged, and
            // the restart callback runs either way.
            SecurePreferencesFactory.getDefault().putBoolean("passwordWasCleared", true, false);
        } catch (StorageException e) {
            log.error("Error saving password was cleared flag", e);
        }
        restart.run();
    }

    public static boolean isLegacyMacOSProvider(@NotNull String id) {
        return LEGACY_MACOS_PROVIDER_ID.equals(id);
    }

    public static boolean isLegacyLinuxProvider(@NotNull String id) {
        return LEGACY_LINUX_PROVIDER_ID.equals(id);
    }

    public static void resetPasswordProviders() {
        InternalExchangeUtils.passwordProvidersReset();
    }

    /**
     * Returns true only when the selected provider has at least one password recovery question
     * stored in the default secure storage. A null provider gives false.
     */
    public static boolean hasHints(@Nullable PasswordProviderDescription selectedPasswordProvider) {
        if (selectedPasswordProvider == null) {
            return false;
        }
        String moduleID = selectedPasswordProvider.getId();
        ISecurePreferences rootNode = SecurePreferencesFactory.getDefault();
        String[] questions = InternalExchangeUtils.getPasswordRecoveryQuestions(rootNode, moduleID);
        if (questions.length > 0) {
            return true;
        }
        return false;
    }

    /**
     * Nothing is changed in distributed mode. Otherwise, when no preferred ID is stored, the
     * current selection is adopted, or the default master-password provider if nothing is enabled,
     * and the update is forced.
     */
    public static void initializePasswordProviders() {
        if (DBWorkbench.isDistributed()) {
            return;
        }

        GlobalSettings globalSettings = GlobalSettings.getInstance();
        String prefProviderId = globalSettings.getGlobalProperty(PREFERRED_PASSWORD_PROVIDER_PROP);

        PasswordProvidersInfo passwordProvidersInfo = PasswordProviderUtils.loadPasswordProviderSettings();
        boolean forceUpdate = false;
        if (CommonUtils.isEmpty(prefProviderId)) {
            // No provider selected. Use current
            forceUpdate = true;
            if (passwordProvidersInfo.selectedProvider() != null) {
                prefProviderId = passwordProvidersInfo.selectedProvider().getId();
            } else {
                // This is default
                prefProviderId = PasswordProviderUtils.DBEAVER_MASTER_PASSWORD_PROVIDER_ID;
                log.debug(
                    "No preferred password provider. Use default to '" + prefProviderId + "'");
            }
        }
        // The preference is applied when forced, when no provider is in effect, or when the stored
        // ID differs from the current one. For example, a stored preference of "A" while "B" is in
        // effect switches the selection to A, provided A is in the provider list.
        if (forceUpdate
            || passwordProvidersInfo.selectedProvider() == null
            || !CommonUtils.equalObjects(prefProviderId, passwordProvidersInfo.selectedProvider().getId()))
        {
            // prefProviderId may have been reassigned above, so it is copied into this variable,
            // which the lambda can capture because it is never reassigned.
            String providerId = prefProviderId;
            PasswordProviderDescription prefProvider = Arrays.stream(
                passwordProvidersInfo.providers()).filter(
                    pp -> pp.getId().equals(providerId)).findFirst().orElse(null);
            if (prefProvider != null) {
                log.debug("Switching preferred password provider to '" + prefProviderId + "'");
                PasswordProviderUtils.setPreferredProvider(prefProvider);
                globalSettings.setGlobalProperty(PREFERRED_PASSWORD_PROVIDER_PROP, providerId);
            } else {
                // An unknown ID leaves the provider settings unchanged; the error is only logged.
                log.error("Password provider '" + prefProviderId + "' not found");
            }
        }
    }

}
