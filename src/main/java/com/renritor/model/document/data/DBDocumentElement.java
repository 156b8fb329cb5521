package com.renritor.model.document.data;

/**
 * A typed element of a document, such as an object id: its type name and its value. JSON shows it as
 * name("value").
 */
public record DBDocumentElement(String objectName, Object objectValue) {

    @Override
    public String toString() {
        return objectName + "(\"" + objectValue + "\")";
    }
}
