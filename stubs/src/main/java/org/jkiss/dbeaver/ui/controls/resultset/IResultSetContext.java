// Stand-in for the host platform: what the viewer knows about the result shown.
package org.jkiss.dbeaver.ui.controls.resultset;

import org.jkiss.dbeaver.model.data.DBDAttributeBinding;

public interface IResultSetContext {

    DBDAttributeBinding getDocumentAttribute();
}
