// Stand-in for the host platform: the XML text editor (a plain text editor here).
package org.jkiss.dbeaver.ui.editors.xml;

import org.jkiss.dbeaver.ui.editors.text.BaseTextEditor;

public class XMLEditor extends BaseTextEditor {
}
