// Stand-in for the host platform: text editor helpers.
package org.jkiss.dbeaver.ui.editors;

import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchPartSite;

public class TextEditorUtils {

    /**
     * The host's editor key bindings follow the control's focus; outside a workbench there are no bindings to switch.
     */
    public static void enableHostEditorKeyBindingsSupport(IWorkbenchPartSite site, Control control) {
    }
}
