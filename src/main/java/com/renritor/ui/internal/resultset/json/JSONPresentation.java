/*
 * Shows document-type result values as JSON. It supplies a JSON renderer for the inline frame and
 * opens the full document in a JSON text editor through a UTF-8 binary editor input. It can also
 * build a new empty document from the attribute currently selected in the active presentation.
 */
package com.renritor.ui.internal.resultset.json;

import com.renritor.ui.internal.resultset.ResultsetMessages;
import com.renritor.ui.resultset.document.AbstractDocumentPresentation;
import com.renritor.ui.resultset.document.IDocumentFrame;
import com.renritor.ui.resultset.document.IDocumentRenderer;

import java.util.HashMap;

import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPEvaluationContext;
import org.jkiss.dbeaver.model.data.DBDAttributeBinding;
import org.jkiss.dbeaver.model.data.DBDContent;
import org.jkiss.dbeaver.model.data.DBDDocument;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.exec.DBCExecutionPurpose;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.ui.editors.BinaryEditorInput;
import org.jkiss.dbeaver.ui.editors.json.JSONTextEditor;
import org.jkiss.dbeaver.utils.GeneralUtils;

public class JSONPresentation extends AbstractDocumentPresentation {

    @Override
    protected IDocumentRenderer createRenderer(IDocumentFrame documentFrame) {
        // The renderer receives the frame and reads its document and preferences when it is
        // constructed.
        return new JSONRenderer(documentFrame);
    }

    @Override
    protected IEditorInput createEditorInput(DBDDocument document, boolean readOnly) {
        // The editor input wraps the bytes produced by convertDocumentToData, decodes them as
        // UTF-8 and is labelled "#document".
        return new BinaryEditorInput("#document", convertDocumentToData(document), readOnly, GeneralUtils.UTF8_ENCODING);
    }

    @Override
    protected IEditorPart createEditorPart() throws DBException {
        return new JSONTextEditor();
    }

    @Override
    public DBDDocument createDocumentFromContent(DBDContent content) {
        return null;
    }

    @Override
    protected DBDDocument createNewDocument() throws DBException {
        // New documents depend on the column the user is on, so with no current attribute there is
        // nothing to create and a DBException is thrown.
        DBDAttributeBinding attribute = getController().getActivePresentation().getCurrentAttribute();
        if (attribute == null) {
            throw new DBException(ResultsetMessages.JSONPresentation_e_no_attribute);
        }

        DBCExecutionContext executionContext = getController().getExecutionContext();
        if (executionContext == null) {
            throw new DBException(ResultsetMessages.JSONPresentation_e_no_context);
        }

        // Uses a no-op progress monitor and a utility-purpose session. Try-with-resources closes
        // the session before either the return or the throw below.
        try (DBCSession session = executionContext.openSession(
            new VoidProgressMonitor(),
            DBCExecutionPurpose.UTIL,
            ResultsetMessages.JSONPresentation_session_make_string)) {
            // Asks the attribute's value handler to convert an empty HashMap. For a document-typed
            // attribute this should give an empty document.
            Object value = attribute.getValueHandler().getValueFromObject(session, attribute, new HashMap<>(), false, false);
            if (value instanceof DBDDocument document) {
                return document;
            }
        }

        // Reached when the handler returns anything other than a DBDDocument. The error names the
        // attribute by its fully qualified UI name.
        String fqn = attribute.getFullyQualifiedName(DBPEvaluationContext.UI);
        throw new DBException(NLS.bind(ResultsetMessages.JSONPresentation_e_attribute_fqn, fqn));
    }
}
