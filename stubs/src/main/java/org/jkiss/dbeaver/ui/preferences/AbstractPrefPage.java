// Stand-in for the host platform: the base of the platform's preference pages.
package org.jkiss.dbeaver.ui.preferences;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public abstract class AbstractPrefPage extends PreferencePage {

    protected abstract Control createPreferenceContent(Composite parent);

    @Override
    protected Control createContents(Composite parent) {
        return createPreferenceContent(parent);
    }
}
