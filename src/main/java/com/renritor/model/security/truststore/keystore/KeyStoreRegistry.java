/*
 * A fixed, immutable list of the two supported trust stores, shared through a single instance.
 * Only the local store is marked modifiable, and LocalTrustStoreController checks this flag before
 * every change.
 */
package com.renritor.model.security.truststore.keystore;

import java.util.List;

/**
 * The trust stores the program supports: its own local store in the workspace (the default) and the JDK's one.
 */
public class KeyStoreRegistry {

    public static final String LOCAL_TRUST_STORE_ID = "local";
    public static final String JDK_TRUST_STORE_ID = "jdk";

    private static final KeyStoreRegistry INSTANCE = new KeyStoreRegistry();

    /**
     * List.of makes the list unmodifiable, so getSupportedKeyStores can hand it out directly.
     */
    private final List<KeyStoreDescriptor> keyStores = List.of(
        new KeyStoreDescriptor(LOCAL_TRUST_STORE_ID, "Local trust store",
            "The program's own trust store, kept in the workspace", true),
        new KeyStoreDescriptor(JDK_TRUST_STORE_ID, "Java trust store",
            "The default trust store of the Java runtime (read-only)", false)
    );

    public static KeyStoreRegistry getInstance() {
        return INSTANCE;
    }

    public List<KeyStoreDescriptor> getSupportedKeyStores() {
        return keyStores;
    }

    public KeyStoreDescriptor getKeyStoreById(String id) {
        // Searches the list for an exact id match and returns null for a null or unknown id rather
        // than throwing.
        return keyStores.stream().filter(k -> k.getId().equals(id)).findFirst().orElse(null);
    }
}
