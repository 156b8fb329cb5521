/*
 * Pairs a provider's ID and display label with the provider instance that makes its
 * configurations. All three are fixed at construction, and the registry finds a descriptor by
 * comparing its ID.
 */
package com.renritor.model.datasource.parameters.registry;

import com.renritor.model.datasource.parameters.DBPParametersProvider;

/**
 * A registered secret parameters provider: its ID, label and instance.
 */
public class DBPParametersProviderDescriptor {

    private final String id;
    private final String label;
    private final DBPParametersProvider instance;

    public DBPParametersProviderDescriptor(String id, String label, DBPParametersProvider instance) {
        this.id = id;
        this.label = label;
        this.instance = instance;
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public DBPParametersProvider getInstance() {
        return instance;
    }
}
