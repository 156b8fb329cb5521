// Stand-in for the host platform: a collection of the document file driver: the file's documents or an array member
// of a document (a sub-collection), one document a row.
package org.jkiss.dbeaver.ext.docfile;

import com.renritor.model.document.data.DBCCollectionHierarchical;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSDataContainer;
import org.jkiss.dbeaver.ui.controls.resultset.ResultSetModel;
import org.jkiss.dbeaver.ui.controls.resultset.ResultSetRow;

public class DocumentCollection implements DBCCollectionHierarchical, DBSDataContainer {

    private final DocumentFileDataSource dataSource;
    private final String name;
    private final String path;
    private final List<?> documents;

    DocumentCollection(DocumentFileDataSource dataSource, String name, String path, List<?> documents) {
        this.dataSource = dataSource;
        this.name = name;
        this.path = path;
        this.documents = documents;
    }

    @Property(name = "Name", order = 1)
    @Override
    public String getName() {
        return name;
    }

    @Property(name = "Documents", order = 2)
    public int getDocumentCount() {
        return documents.size();
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public DBPDataSource getDataSource() {
        return dataSource;
    }

    /**
     * The members of its object documents, in the order first seen.
     */
    @Override
    public Collection<String> getAttributeNames(DBRProgressMonitor monitor) {
        Set<String> names = new LinkedHashSet<>();
        for (Object document : documents) {
            if (document instanceof Map<?, ?> map) {
                map.keySet().forEach(key -> names.add(String.valueOf(key)));
            }
        }
        return names;
    }

    @Override
    public void readData(ResultSetModel model) {
        dataSource.setData(model, dataSource.documentRows(documents, path), path, System.nanoTime());
    }

    /**
     * Puts the rows' documents into the collection and writes the file.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void writeData(ResultSetModel model) throws DBException {
        for (ResultSetRow row : model.getAllRows()) {
            ((List<Object>) documents).set(row.getVisualNumber(), row.getValues()[0] instanceof JSONDocument document ? document.getRootNode() : null);
        }
        dataSource.save();
    }

    @Override
    public DBCExecutionContext getExecutionContext() {
        return dataSource;
    }

    @Override
    public String getReadOnlyStatus() {
        return dataSource.getReadOnlyStatus();
    }
}
