// Stand-in for the host platform: how a selection is copied (plain copy: no header, UI format).
package org.jkiss.dbeaver.ui.controls.resultset;

import org.jkiss.dbeaver.model.data.DBDDisplayFormat;

public class ResultSetCopySettings {

    private boolean copyHeader;

    public boolean isCopyHeader() {
        return copyHeader;
    }

    public void setCopyHeader(boolean copyHeader) {
        this.copyHeader = copyHeader;
    }

    public DBDDisplayFormat getFormat() {
        return DBDDisplayFormat.UI;
    }
}
