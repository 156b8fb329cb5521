/*
 * Shows one information dialog with the text the LicenseService reports. It falls back to a fixed
 * message when the service is not registered or returns null.
 */
package com.renritor.ui.license;

import org.eclipse.jface.dialogs.MessageDialog;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.runtime.license.LicenseService;
import org.jkiss.dbeaver.ui.UIUtils;

public class LicenseManagerUIUtils {

    public static final String DIALOG_TITLE = "License information";

    /**
     * Shows the license the license service holds, or that none is installed.
     */
    public static void showLicenseInfoDialog() {
        LicenseService service = DBWorkbench.getService(LicenseService.class);
        String info = service == null ? null : service.getLicenseInfo();
        // The dialog is parented to the active workbench shell and blocks until it is closed.
        MessageDialog.openInformation(UIUtils.getActiveWorkbenchShell(), DIALOG_TITLE,
            info == null ? "No license is installed." : info);
    }
}
