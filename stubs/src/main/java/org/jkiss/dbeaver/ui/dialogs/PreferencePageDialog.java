// Stand-in for the host platform: a preference dialog that shows one page.
package org.jkiss.dbeaver.ui.dialogs;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.widgets.Shell;

public class PreferencePageDialog extends PreferenceDialog {

    public PreferencePageDialog(Shell parentShell, PreferencePage page) {
        super(parentShell, new PreferenceManager());
        getPreferenceManager().addToRoot(new PreferenceNode("page", page));
    }
}
