// Stand-in for the host platform: the preference pages the plug-ins contribute, by page id.
package org.jkiss.dbeaver.ui.preferences;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class PreferencePageRegistry {

    private static final Map<String, Supplier<? extends IPreferencePage>> pages = new HashMap<>();

    public static void register(String id, Supplier<? extends IPreferencePage> factory) {
        pages.put(id, factory);
    }

    /**
     * A preference dialog with a new page for each registered id; unknown ids are left out.
     */
    public static PreferenceDialog createDialog(Shell shell, String... ids) {
        PreferenceManager manager = new PreferenceManager();
        for (String id : ids) {
            Supplier<? extends IPreferencePage> factory = pages.get(id);
            if (factory != null) {
                IPreferencePage page = factory.get();
                if (page instanceof IWorkbenchPreferencePage workbenchPage) {
                    workbenchPage.init(null);
                }
                manager.addToRoot(new PreferenceNode(id, page));
            }
        }
        return new PreferenceDialog(shell, manager);
    }
}
