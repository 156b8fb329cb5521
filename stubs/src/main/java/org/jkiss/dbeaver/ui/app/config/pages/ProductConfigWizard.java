// Stand-in for the host platform: the product configuration wizard; it holds the pages that apply and applies their
// settings on finish.
package org.jkiss.dbeaver.ui.app.config.pages;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;

public class ProductConfigWizard extends Wizard {

    public ProductConfigWizard(ProductConfigWizardPage... pages) {
        setWindowTitle("Product configuration");
        for (ProductConfigWizardPage page : pages) {
            if (page.isPageApplicable()) {
                addPage(page);
            }
        }
    }

    @Override
    public boolean performFinish() {
        for (IWizardPage page : getPages()) {
            ((ProductConfigWizardPage) page).applySettings();
        }
        return true;
    }
}
