// Stand-in for the host platform: the platform's UI icons.
package org.jkiss.dbeaver.ui;

import org.jkiss.dbeaver.model.DBIcon;

public class UIIcon {

    public static final DBIcon ADD = new DBIcon("+");
    public static final DBIcon EDIT = new DBIcon("\u270e");
    public static final DBIcon DELETE = new DBIcon("\u2716");
}
