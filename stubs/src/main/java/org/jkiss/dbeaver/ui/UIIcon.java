// Stand-in for the host platform: the platform's UI icons.
package org.jkiss.dbeaver.ui;

import org.jkiss.dbeaver.model.DBIcon;

/**
 * These icons are text glyphs in this stub, unlike the platform's image files.
 */
public class UIIcon {

    public static final DBIcon ADD = new DBIcon("+");
    public static final DBIcon EDIT = new DBIcon("\u270e");
    public static final DBIcon DELETE = new DBIcon("\u2716");
    public static final DBIcon REFRESH = new DBIcon("\u21bb");

    public static final DBIcon TREE_EXPAND = new DBIcon("\u25b8");
    public static final DBIcon TREE_COLLAPSE = new DBIcon("\u25be");

    public static final DBIcon DROP_DOWN = new DBIcon("\u25be");
}
