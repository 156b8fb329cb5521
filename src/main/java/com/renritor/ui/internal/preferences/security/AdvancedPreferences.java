/*
 * A preference page that embeds Equinox's TabAdvanced in a one-tab folder and passes the page's
 * restore-defaults and OK actions on to it.
 */
package com.renritor.ui.internal.preferences.security;

import org.eclipse.equinox.internal.security.ui.storage.TabAdvanced;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TabFolder;

/**
 * The advanced settings of the secure storage (its encryption algorithm), on Equinox's own advanced tab.
 */
class AdvancedPreferences extends PreferencePage {

    private TabAdvanced tabAdvanced;

    AdvancedPreferences() {
        setTitle("Secure storage");
    }

    @Override
    protected Control createContents(Composite parent) {
        TabFolder folder = new TabFolder(parent, SWT.TOP);
        // TabAdvanced adds its own tab to the folder. The field is set only here, so
        // performDefaults and performOk rely on createContents having run first.
        tabAdvanced = new TabAdvanced(folder, 0, getShell());
        return folder;
    }

    @Override
    protected void performDefaults() {
        tabAdvanced.performDefaults();
        super.performDefaults();
    }

    @Override
    public boolean performOk() {
        tabAdvanced.performOk();
        return true;
    }
}
