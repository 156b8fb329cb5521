// Stand-in for the host platform: the base of the platform's preference pages.
package org.jkiss.dbeaver.ui.preferences;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;
import org.jkiss.dbeaver.Log;

public abstract class AbstractPrefPage extends PreferencePage {

    private static final Log log = Log.getLog(AbstractPrefPage.class);

    protected abstract Control createPreferenceContent(Composite parent);

    @Override
    protected Control createContents(Composite parent) {
        return createPreferenceContent(parent);
    }

    /**
     * Restarts the workbench; without a running workbench the host has to be started again by hand.
     */
    protected void restartWorkbenchOnPrefChange() {
        if (PlatformUI.isWorkbenchRunning()) {
            PlatformUI.getWorkbench().restart();
        } else {
            log.info("Restart requested: start the host again to apply the change");
        }
    }
}
