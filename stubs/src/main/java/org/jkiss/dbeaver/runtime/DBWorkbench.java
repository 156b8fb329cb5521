// Stand-in for the host platform: the platform's entry point: the platform, its UI and its services.
package org.jkiss.dbeaver.runtime;

import java.util.HashMap;
import java.util.Map;

import org.jkiss.dbeaver.model.app.DBPPlatformDesktop;
import org.jkiss.dbeaver.runtime.ui.DBPPlatformUI;

public class DBWorkbench {

    private static final Map<Class<?>, Object> services = new HashMap<>();
    private static final DBPPlatformUI platformUI = new DBPPlatformUI();

    public static DBPPlatformDesktop getPlatform() {
        return DBPPlatformDesktop.getInstance();
    }

    public static DBPPlatformUI getPlatformUI() {
        return platformUI;
    }

    public static boolean isDistributed() {
        return getPlatform().getApplication().isDistributed();
    }

    public static <T> T getService(Class<T> type) {
        return type.cast(services.get(type));
    }

    /**
     * The host registers each service the plug-in contributes.
     */
    public static <T> void registerService(Class<T> type, T service) {
        services.put(type, service);
    }
}
