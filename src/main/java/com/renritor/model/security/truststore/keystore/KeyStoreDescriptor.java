package com.renritor.model.security.truststore.keystore;

/**
 * A trust store the program can use: its id, label, description and whether certificates can be added or removed.
 */
public class KeyStoreDescriptor {

    private final String id;
    private final String label;
    private final String description;
    private final boolean modifiable;

    public KeyStoreDescriptor(String id, String label, String description, boolean modifiable) {
        this.id = id;
        this.label = label;
        this.description = description;
        this.modifiable = modifiable;
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public String getDescription() {
        return description;
    }

    public boolean isModifiable() {
        return modifiable;
    }
}
