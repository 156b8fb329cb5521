// Stand-in for the host platform: the JSON text editor (a plain text editor here).
package org.jkiss.dbeaver.ui.editors.json;

import org.jkiss.dbeaver.ui.editors.text.BaseTextEditor;

public class JSONTextEditor extends BaseTextEditor {
}
