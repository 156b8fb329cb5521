/*
 * Holds the preference key strings that limit how the result-set JSON presentation shows object
 * members, array elements and nesting depth; the class cannot be instantiated.
 */
package com.renritor.ui;

public class DBeaverEnterpriseUIPreferences {

    public static final String RESULT_SET_PRESENTATION_JSON_MAX_OBJECT_MEMBERS = "resultset.json.maxObjectMembers";
    public static final String RESULT_SET_PRESENTATION_JSON_MAX_ARRAY_ELEMENTS = "resultset.json.maxArrayElements";
    public static final String RESULT_SET_PRESENTATION_JSON_MAX_ELEMENT_NESTING = "resultset.json.maxElementNesting";

    private DBeaverEnterpriseUIPreferences() {}

}
