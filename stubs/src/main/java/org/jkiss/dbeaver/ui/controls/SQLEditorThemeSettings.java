// Stand-in for the host platform: the syntax colours of the SQL editor theme.
package org.jkiss.dbeaver.ui.controls;

import org.eclipse.swt.graphics.Color;

public class SQLEditorThemeSettings {

    public static final SQLEditorThemeSettings instance = new SQLEditorThemeSettings();

    public final Color editorKeywordColor = new Color(0x7f, 0x00, 0x55);
    public final Color editorDatatypeColor = new Color(0x00, 0x50, 0x80);
    public final Color editorStringColor = new Color(0x00, 0x80, 0x00);
    public final Color editorNumberColor = new Color(0x00, 0x00, 0xc0);
}
