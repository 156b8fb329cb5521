// Stand-in for the host platform: a JSON document value of the document file driver: maps, lists and plain values,
// parsed and written by Gson. An object with one "$name" member is a typed element, e.g. {"$oid": "..."}. A document
// read from a file, or a copy of one, lists its array members as sub-collections; creating or deleting one writes the
// file, with a copy's edits in the place of the document it was copied from.
package org.jkiss.dbeaver.ext.docfile;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializer;
import com.google.gson.Strictness;
import com.google.gson.ToNumberPolicy;
import com.google.gson.stream.JsonReader;
import com.renritor.model.document.data.DBCDocumentHierarchical;
import com.renritor.model.document.data.DBDocumentElement;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.data.DBDDocument;
import org.jkiss.dbeaver.model.data.DBDValueCloneable;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.ui.UIUtils;

public class JSONDocument implements DBDDocument, DBDValueCloneable, DBCDocumentHierarchical<DocumentCollection> {

    private static final Gson gson = new GsonBuilder().setPrettyPrinting().serializeNulls().disableHtmlEscaping()
        .setStrictness(Strictness.STRICT).setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
        .registerTypeAdapter(DBDocumentElement.class, (JsonSerializer<DBDocumentElement>) (element, type, context) -> {
            JsonObject object = new JsonObject();
            object.add("$" + element.objectName(), context.serialize(element.objectValue()));
            return object;
        }).create();

    private Object root;
    private DocumentFileDataSource owner;
    private String path;
    private JSONDocument origin;

    public JSONDocument(Object root) {
        this.root = root;
    }

    JSONDocument(Object root, DocumentFileDataSource owner, String path) {
        this.root = root;
        this.owner = owner;
        this.path = path;
    }

    static String toJson(Object value) {
        return gson.toJson(value);
    }

    @Override
    public List<DocumentCollection> listChildrenEntities(DBRProgressMonitor monitor) {
        List<DocumentCollection> collections = new ArrayList<>();
        if (owner != null && root instanceof Map<?, ?> map) {
            map.forEach((name, value) -> {
                if (value instanceof List<?> list) {
                    collections.add(new DocumentCollection(owner, (String) name, path + "/" + name, list));
                }
            });
        }
        return collections;
    }

    @Override
    public void createChildEntity(String name, DBRProgressMonitor monitor) throws DBCException {
        change("Cannot create collection '" + name + "' in " + path, map -> map.putIfAbsent(name, new ArrayList<>()) == null);
    }

    @Override
    public void deleteChildEntity(String name, DBRProgressMonitor monitor) throws DBCException {
        change("No collection '" + name + "' in " + path, map -> map.get(name) instanceof List<?> && map.remove(name) != null);
    }

    /**
     * The documents are drawn on the UI thread, so they change and are saved there.
     */
    @SuppressWarnings("unchecked")
    private void change(String error, Predicate<Map<String, Object>> change) throws DBCException {
        DBCException[] failure = new DBCException[1];
        UIUtils.syncExec(() -> {
            try {
                if (owner == null || !(root instanceof Map<?, ?> map) || !change.test((Map<String, Object>) map)) {
                    throw new DBCException(error, null);
                }
                if (origin != null && origin.root instanceof Map<?, ?> place && place != map) {
                    place.clear();
                    ((Map<Object, Object>) place).putAll(map);
                }
                owner.save();
            } catch (DBCException e) {
                failure[0] = e;
            }
        });
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    static Object parse(Reader reader) throws DBException {
        try {
            JsonReader json = gson.newJsonReader(reader);
            json.peek(); // an empty text holds no value
            Object value = gson.fromJson(json, Object.class);
            json.peek(); // nor may anything follow the value
            return toElements(value);
        } catch (JsonParseException | IOException e) {
            throw new DBException("Invalid JSON: " + e.getMessage(), e);
        }
    }

    @SuppressWarnings("unchecked")
    private static Object toElements(Object value) {
        if (value instanceof Map<?, ?> map) {
            if (map.size() == 1 && map.keySet().iterator().next() instanceof String key && key.startsWith("$")) {
                return new DBDocumentElement(key.substring(1), toElements(map.get(key)));
            }
            ((Map<Object, Object>) map).replaceAll((key, member) -> toElements(member));
        } else if (value instanceof List<?> list) {
            ((List<Object>) list).replaceAll(JSONDocument::toElements);
        }
        return value;
    }

    /**
     * The id is the root object's "_id" member.
     */
    @Override
    public Object getDocumentProperty(String name) {
        return PROP_ID.equals(name) && root instanceof Map<?, ?> map ? map.get(name) : null;
    }

    @Override
    public Object getRootNode() {
        return root;
    }

    @Override
    public void serializeDocument(DBRProgressMonitor monitor, Writer writer) {
        gson.toJson(root, writer);
    }

    @Override
    public void updateDocument(DBRProgressMonitor monitor, Reader reader) throws DBException {
        root = parse(reader);
    }

    @Override
    public Object cloneValue(DBRProgressMonitor monitor) throws DBException {
        JSONDocument clone = new JSONDocument(parse(new java.io.StringReader(toString())), owner, path);
        clone.origin = origin == null ? this : origin;
        return clone;
    }

    @Override
    public String toString() {
        return gson.toJson(root);
    }
}
