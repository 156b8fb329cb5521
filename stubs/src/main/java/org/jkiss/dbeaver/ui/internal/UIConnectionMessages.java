// Stand-in for the host platform: the connection UI's messages.
package org.jkiss.dbeaver.ui.internal;

public class UIConnectionMessages {

    public static String dialog_connection_wizard_start_dialog_error_title = "Error";
}
