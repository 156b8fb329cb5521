/*
 * Drives the security page of the product configuration wizard. One test opens the wizard without
 * blocking, flips the database credentials check box and presses Finish, then expects the
 * secure-preferences flag to hold the new value. The other test shows that the page does not apply
 * when host.application is distributed.
 */
package com.renritor.ui.app.config;

import static org.junit.jupiter.api.Assertions.*;
import static com.renritor.ui.Widgets.button;
import static com.renritor.ui.Widgets.press;

import com.renritor.ee.runtime.core.DBeaverEnterprisePreferences;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.jkiss.dbeaver.ui.app.config.pages.ProductConfigWizard;
import org.junit.jupiter.api.Test;

class ProductConfigSecurityPageTest {

    @Test
    void finishAppliesTheCredentialsChoice() {
        // Creates the default display before any widget is built.
        Display.getDefault();
        boolean stored = DBeaverEnterprisePreferences.useSecurePreferences();
        ProductConfigWizard wizard = new ProductConfigWizard(new ProductConfigSecurityPage());
        assertEquals(1, wizard.getPageCount());
        WizardDialog dialog = new WizardDialog(null, wizard);
        dialog.setBlockOnOpen(false);
        dialog.open();
        Button credentials = button(dialog.getShell(), "Database credentials");
        // The selection is set to the opposite of the stored value and the listener is fired by
        // hand, because setSelection alone sends no event.
        credentials.setSelection(!stored);
        credentials.notifyListeners(SWT.Selection, null);
        press(dialog.getShell(), IDialogConstants.FINISH_LABEL);

        assertEquals(!stored, DBeaverEnterprisePreferences.useSecurePreferences());
    }

    @Test
    void pageIsNotApplicableOutsideStandalone() {
        System.setProperty("host.application", "distributed");
        try {
            assertFalse(new ProductConfigSecurityPage().isPageApplicable());
        } finally {
            System.clearProperty("host.application");
        }
    }
}
