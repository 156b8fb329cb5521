/*
 * Holds the identifier of the project security preference page.
 */
package com.renritor.ui.security;

public class UIServiceSecurityConstants {

    public static final String PROJECT_SECURITY_PREF_PAGE_ID = "com.renritor.preferences.projectSecurity";
}
