// Stand-in for the host platform: a preference page whose settings go to a target store: the platform's (global)
// store here. The data source methods serve the host's per-connection pages, which the stand-in does not open.
package org.jkiss.dbeaver.ui.preferences;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.preferences.DBPPreferenceStore;
import org.jkiss.dbeaver.runtime.DBWorkbench;

public abstract class TargetPrefPage extends AbstractPrefPage {

    protected abstract void loadPreferences(DBPPreferenceStore store);

    protected abstract void savePreferences(DBPPreferenceStore store);

    protected abstract void clearPreferences(DBPPreferenceStore store);

    protected abstract boolean hasDataSourceSpecificOptions(DBPDataSourceContainer dataSourceDescriptor);

    protected abstract boolean supportsDataSourceSpecificOptions();

    protected abstract String getPropertyPageID();

    public DBPPreferenceStore getTargetPreferenceStore() {
        return DBWorkbench.getPlatform().getPreferenceStore();
    }

    @Override
    protected Control createContents(Composite parent) {
        Control control = super.createContents(parent);
        loadPreferences(getTargetPreferenceStore());
        return control;
    }

    @Override
    public boolean performOk() {
        savePreferences(getTargetPreferenceStore());
        return true;
    }
}
