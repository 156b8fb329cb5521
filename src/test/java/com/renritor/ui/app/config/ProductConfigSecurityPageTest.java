package com.renritor.ui.app.config;

import static org.junit.jupiter.api.Assertions.*;

import com.renritor.ee.runtime.core.DBeaverEnterprisePreferences;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.jkiss.dbeaver.ui.app.config.pages.ProductConfigWizard;
import org.junit.jupiter.api.Test;

class ProductConfigSecurityPageTest {

    static Button checkbox(Composite parent, String text) {
        for (Control child : parent.getChildren()) {
            Button found = child instanceof Button b && text.equals(b.getText()) ? b
                : child instanceof Composite c ? checkbox(c, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    void finishAppliesTheCredentialsChoice() {
        Display.getDefault();
        boolean stored = DBeaverEnterprisePreferences.useSecurePreferences();
        ProductConfigWizard wizard = new ProductConfigWizard(new ProductConfigSecurityPage());
        assertEquals(1, wizard.getPageCount());
        WizardDialog dialog = new WizardDialog(null, wizard);
        dialog.setBlockOnOpen(false);
        dialog.open();
        Button credentials = checkbox(dialog.getShell(), "Database credentials");
        credentials.setSelection(!stored);
        credentials.notifyListeners(SWT.Selection, null);
        checkbox(dialog.getShell(), IDialogConstants.FINISH_LABEL).notifyListeners(SWT.Selection, null);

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
