// Stand-in for the host platform: a field for an existing configuration file.
package org.jkiss.dbeaver.ui.controls;

import org.eclipse.swt.widgets.Composite;

public class ConfigurationFileSelector extends TextWithOpenFile {

    public ConfigurationFileSelector(Composite parent, String title, String[] filterExt) {
        super(parent, title, filterExt, true, false);
    }
}
