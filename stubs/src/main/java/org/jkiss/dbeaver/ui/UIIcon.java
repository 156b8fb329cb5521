// Stand-in for the host platform: the UI's icons, drawn from glyphs.
package org.jkiss.dbeaver.ui;

import org.jkiss.dbeaver.model.DBIcon;
import org.jkiss.dbeaver.model.DBPImage;

public class UIIcon {

    public static final DBPImage REFRESH = new DBIcon("\u21bb");
    public static final DBPImage DROP_DOWN = new DBIcon("\u25be");
}
