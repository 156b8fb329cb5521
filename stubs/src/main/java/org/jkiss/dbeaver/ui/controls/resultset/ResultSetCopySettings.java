// Stand-in for the host platform: how a selection is copied (plain copy: no header, UI format).
package org.jkiss.dbeaver.ui.controls.resultset;

import org.jkiss.dbeaver.model.data.DBDDisplayFormat;

public class ResultSetCopySettings {

    public boolean isCopyHeader() {
        return false;
    }

    public DBDDisplayFormat getFormat() {
        return DBDDisplayFormat.UI;
    }
}
