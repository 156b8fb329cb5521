// Stand-in for the host platform: the workbench's preference manager (pages under "parent/child" id paths) and its
// helpers.
package org.jkiss.dbeaver.ui.workbench;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.jkiss.dbeaver.Log;

public class WorkbenchUtils {

    private static final Log log = Log.getLog(WorkbenchUtils.class);
    private static final PreferenceManager preferenceManager = new PreferenceManager('/');

    public static PreferenceManager getPreferenceManager() {
        return preferenceManager;
    }

    /**
     * Adds a page at its id path ("parent/child"); a null page class gives a group page of the host with no settings.
     */
    public static void addPreferencePage(String path, String label, Class<?> pageClass) {
        int divider = path.lastIndexOf('/');
        PreferenceNode node = new PreferenceNode(path.substring(divider + 1), label, null, null) {
            @Override
            public void createPage() {
                IPreferencePage page;
                try {
                    page = pageClass == null ? new GroupPage() : (IPreferencePage) pageClass.getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot create preference page " + path, e);
                }
                if (page instanceof IWorkbenchPreferencePage workbenchPage) {
                    workbenchPage.init(null);
                }
                page.setTitle(label);
                setPage(page);
            }
        };
        if (divider < 0) {
            preferenceManager.addToRoot(node);
        } else if (!preferenceManager.addTo(path.substring(0, divider), node)) {
            log.error("No parent preference page for " + path);
        }
    }

    /**
     * The page node with this id, at any depth; null when there is none.
     */
    public static IPreferenceNode findPreferenceNode(String id) {
        List<IPreferenceNode> nodes = new ArrayList<>(List.of(preferenceManager.getRootSubNodes()));
        for (int i = 0; i < nodes.size(); i++) {
            if (nodes.get(i).getId().equals(id)) {
                return nodes.get(i);
            }
            nodes.addAll(List.of(nodes.get(i).getSubNodes()));
        }
        return null;
    }

    public static void removePreferencePages(String... paths) {
        for (String path : paths) {
            preferenceManager.remove(path);
        }
    }

    private static class GroupPage extends PreferencePage {
        GroupPage() {
            noDefaultAndApplyButton();
            setDescription("Settings of this group are on its sub-pages.");
        }

        @Override
        protected Control createContents(Composite parent) {
            return new Composite(parent, 0);
        }
    }
}
