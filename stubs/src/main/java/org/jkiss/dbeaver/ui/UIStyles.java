// Stand-in for the host platform: the colors of the UI; text colors are those of the display's text lists.
package org.jkiss.dbeaver.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

public class UIStyles {

    public static Color getDefaultTextForeground() {
        return Display.getCurrent().getSystemColor(SWT.COLOR_LIST_FOREGROUND);
    }

    public static Color getDefaultTextBackground() {
        return Display.getCurrent().getSystemColor(SWT.COLOR_LIST_BACKGROUND);
    }
}
