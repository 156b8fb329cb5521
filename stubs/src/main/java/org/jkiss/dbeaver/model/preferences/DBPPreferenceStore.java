// Stand-in for the host platform: the platform's preference store.
package org.jkiss.dbeaver.model.preferences;

import org.eclipse.jface.preference.IPersistentPreferenceStore;

public interface DBPPreferenceStore extends IPersistentPreferenceStore {
}
