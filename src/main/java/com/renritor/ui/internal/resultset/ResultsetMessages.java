/*
 * Holds the localized message strings used by the result set presentations. When the class loads,
 * the static block calls NLS.initializeMessages, which fills each public static String field from
 * the bundle entry whose key matches the field name exactly. Callers read the fields directly, or
 * pass them to NLS.bind when a message has placeholders.
 */
package com.renritor.ui.internal.resultset;

import org.eclipse.osgi.util.NLS;

public class ResultsetMessages extends NLS {
    /**
     * Names the properties bundle located in this same package, including its locale-specific
     * variants.
     */
    private static final String BUNDLE_NAME = "com.renritor.ui.internal.resultset.ResultsetMessages"; //$NON-NLS-1$

    /**
     * Renaming a field also requires renaming its bundle key, because fields are matched to keys
     * by name.
     */
    public static String timeseries_provider_missing_message;
    public static String timeseries_provider_missing_title;
    public static String timeseries_data_error_title;
    public static String timeseries_data_error_message;
    public static String timeseries_points_error_title;
    public static String timeseries_points_error_message;

    public static String AbstractDocumentPresentation_e_cannot_init_document;
    public static String AbstractDocumentPresentation_e_editor_open_message;
    public static String AbstractDocumentPresentation_e_editor_open_title;

    public static String DocumentFrame_button_cancel_text;
    public static String DocumentFrame_button_save_text;
    public static String DocumentFrame_e_no_document_attribute;
    public static String DocumentFrame_e_no_storage;
    public static String DocumentFrame_e_null_doc_message;
    public static String DocumentFrame_e_null_doc_title;
    public static String DocumentFrame_e_saving_doc_message;
    public static String DocumentFrame_e_saving_doc_title;

    public static String JSONPresentation_e_attribute_fqn;
    public static String JSONPresentation_e_no_attribute;
    public static String JSONPresentation_e_no_context;
    public static String JSONPresentation_session_make_string;


    static {
        // Initialize resource bundle.
        NLS.initializeMessages(BUNDLE_NAME, ResultsetMessages.class);
    }

    /**
     * The private constructor keeps the class as a holder of static strings only.
     */
    private ResultsetMessages() {
    }

}
