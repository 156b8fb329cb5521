// Stand-in for the host platform: a page of the product configuration wizard, shown when it applies to the running
// application; the wizard applies its settings on finish.
package org.jkiss.dbeaver.ui.app.config.pages;

import org.eclipse.jface.wizard.WizardPage;

public abstract class ProductConfigWizardPage extends WizardPage {

    protected ProductConfigWizardPage(String title, String description) {
        super(title, title, null);
        setDescription(description);
    }

    public abstract boolean isPageApplicable();

    public abstract void applySettings();
}
