/*
 * Binds the two security-step strings to a message bundle through NLS, which fills the public
 * static fields by name when the class loads.
 */
package com.renritor.ui.app.config;

import org.eclipse.osgi.util.NLS;

/**
 * Product config messages
 */
public final class ProductConfigMessages extends NLS {

    private static final String BUNDLE_NAME = "com.renritor.ui.app.config.ProductConfigMessages"; //$NON-NLS-1$

    public static String security_title;
    public static String security_description;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, ProductConfigMessages.class);
    }

    private ProductConfigMessages() {
    }
}
