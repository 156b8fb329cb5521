// Stand-in for the host platform: the OSGi runtime the host runs in: an embedded Equinox framework with its storage in the
// workspace, the preference and secure storage bundles started on it, and an extension registry holding the security
// bundles' plugin.xml and the plug-in's own one.
package org.jkiss.dbeaver.runtime;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Path;
import java.util.Map;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.ServiceLoader;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.spi.RegistryContributor;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.eclipse.core.runtime.spi.RegistryStrategy;
import org.eclipse.equinox.internal.security.auth.AuthPlugin;
import org.eclipse.osgi.internal.framework.EquinoxConfiguration;
import org.eclipse.osgi.service.environment.EnvironmentInfo;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.FrameworkFactory;

public class HostRuntime {

    private static final Object TOKEN = new Object();
    private static boolean started;

    /**
     * Starts the runtime once; later calls do nothing.
     */
    public static synchronized void ensureStarted() {
        if (started) {
            return;
        }
        try {
            Path metadata = DBWorkbench.getPlatform().getWorkspace().getMetadataFolder();
            var framework = ServiceLoader.load(FrameworkFactory.class).findFirst().orElseThrow()
                .newFramework(Map.of(Constants.FRAMEWORK_STORAGE, metadata.resolve("osgi").toString(), "osgi.framework.activeThreadType", "daemon"));
            framework.start();
            BundleContext context = framework.getBundleContext();
            // The launcher's -eclipse.keyring argument puts the default secure storage into the workspace.
            var environment = (EquinoxConfiguration) context.getService(context.getServiceReference(EnvironmentInfo.class));
            environment.setAppArgs(new String[]{"-eclipse.keyring", metadata.resolve("secure_storage").toString()});
            new org.eclipse.core.internal.preferences.Activator().start(context);
            new AuthPlugin().start(context);
            // There is no instance area outside OSGi: the security bundle's preferences are looked up where they are kept.
            context.getService(context.getServiceReference(IPreferencesService.class)).setDefaultLookupOrder(
                AuthPlugin.PI_AUTH, null, new String[]{ConfigurationScope.SCOPE, DefaultScope.SCOPE});

            IExtensionRegistry registry = RegistryFactory.createRegistry(new RegistryStrategy(null, null) {
                @Override
                public Object createExecutableExtension(RegistryContributor contributor, String className, String overriddenName) throws CoreException {
                    try {
                        return Class.forName(className).getDeclaredConstructor().newInstance();
                    } catch (ReflectiveOperationException e) {
                        throw new CoreException(Status.error("Cannot create " + className, e));
                    }
                }
            }, TOKEN, null);
            contribute(registry, AuthPlugin.class, "org.eclipse.equinox.security", false);
            contribute(registry, org.eclipse.equinox.internal.security.ui.Activator.class, "org.eclipse.equinox.security.ui", true);
            contribute(registry, HostRuntime.class, "com.renritor.ui", false);
            RegistryFactory.setDefaultRegistryProvider(() -> registry);
            started = true;
        } catch (Exception e) {
            throw new IllegalStateException("Cannot start the host runtime", e);
        }
    }

    /**
     * Adds the plugin.xml found beside the class (its jar or class folder), translated by its plugin.properties when
     * asked (the security bundle's own lacks the keys of its extension point names).
     */
    private static void contribute(IExtensionRegistry registry, Class<?> type, String name, boolean translated) throws IOException {
        URL base = type.getProtectionDomain().getCodeSource().getLocation();
        String prefix = base.getPath().endsWith(".jar") ? "jar:" + base + "!/" : base.toString();
        ResourceBundle translations = null;
        if (translated) {
            try (InputStream in = new URL(prefix + "plugin.properties").openStream()) {
                translations = new PropertyResourceBundle(in);
            }
        }
        try (InputStream in = new URL(prefix + "plugin.xml").openStream()) {
            RegistryContributor contributor = new RegistryContributor(name, name, null, null);
            registry.addContribution(in, contributor, false, name, translations, TOKEN);
        }
    }
}
