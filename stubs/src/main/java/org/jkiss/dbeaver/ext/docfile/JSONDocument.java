// Stand-in for the host platform: a JSON document value of the document file driver, kept as maps, lists and plain
// values (Gson parses and writes it). An object with one "$name" member is a typed element, e.g. {"$oid": "..."}.
package org.jkiss.dbeaver.ext.docfile;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.Strictness;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.renritor.model.document.data.DBDocumentElement;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.data.DBDDocument;
import org.jkiss.dbeaver.model.data.DBDValueCloneable;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public class JSONDocument implements DBDDocument, DBDValueCloneable {

    private static final Gson gson = new GsonBuilder().setPrettyPrinting().serializeNulls().disableHtmlEscaping().create();

    private Object root;

    public JSONDocument(Object root) {
        this.root = root;
    }

    public static JSONDocument parse(Reader reader) throws DBException {
        return new JSONDocument(fromJson(parseJson(reader)));
    }

    static JsonElement parseJson(Reader reader) throws DBException {
        try {
            JsonReader jsonReader = new JsonReader(reader);
            jsonReader.setStrictness(Strictness.STRICT);
            JsonElement element = gson.getAdapter(JsonElement.class).read(jsonReader);
            if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
                throw new JsonParseException("Text after the end of the JSON value");
            }
            return element;
        } catch (IOException | JsonParseException | IllegalStateException e) {
            throw new DBException("Invalid JSON: " + e.getMessage(), e);
        }
    }

    static Object fromJson(JsonElement element) {
        if (element instanceof JsonObject object) {
            if (object.size() == 1) {
                String key = object.keySet().iterator().next();
                if (key.startsWith("$")) {
                    return new DBDocumentElement(key.substring(1), fromJson(object.get(key)));
                }
            }
            Map<String, Object> map = new LinkedHashMap<>();
            object.entrySet().forEach(e -> map.put(e.getKey(), fromJson(e.getValue())));
            return map;
        } else if (element instanceof JsonArray array) {
            List<Object> list = new ArrayList<>();
            array.forEach(e -> list.add(fromJson(e)));
            return list;
        } else if (element instanceof JsonPrimitive primitive) {
            if (primitive.isBoolean()) {
                return primitive.getAsBoolean();
            } else if (primitive.isNumber()) {
                String number = primitive.getAsString();
                try {
                    return Long.parseLong(number);
                } catch (NumberFormatException e) {
                    return Double.parseDouble(number);
                }
            }
            return primitive.getAsString();
        }
        return null;
    }

    static JsonElement toJson(Object value) {
        if (value instanceof Map<?, ?> map) {
            JsonObject object = new JsonObject();
            map.forEach((k, v) -> object.add(String.valueOf(k), toJson(v)));
            return object;
        } else if (value instanceof Collection<?> list) {
            JsonArray array = new JsonArray();
            list.forEach(v -> array.add(toJson(v)));
            return array;
        } else if (value instanceof DBDocumentElement element) {
            JsonObject object = new JsonObject();
            object.add("$" + element.objectName(), toJson(element.objectValue()));
            return object;
        } else if (value instanceof Number number) {
            return new JsonPrimitive(number);
        } else if (value instanceof Boolean bool) {
            return new JsonPrimitive(bool);
        }
        return value == null ? JsonNull.INSTANCE : new JsonPrimitive(value.toString());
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
        gson.toJson(toJson(root), writer);
    }

    @Override
    public void updateDocument(DBRProgressMonitor monitor, Reader reader) throws DBException {
        root = fromJson(parseJson(reader));
    }

    @Override
    public Object cloneValue(DBRProgressMonitor monitor) {
        return new JSONDocument(fromJson(toJson(root)));
    }

    @Override
    public String toString() {
        return gson.toJson(toJson(root));
    }
}
