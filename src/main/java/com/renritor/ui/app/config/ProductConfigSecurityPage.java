/*
 * Wizard page that embeds the secure-storage preference controls in a padded one-column composite.
 * When the wizard applies its settings, the page commits them through those controls' performOk.
 * The page is offered only when the application runs standalone.
 */
package com.renritor.ui.app.config;

import com.renritor.ui.internal.preferences.security.SecureStoragePreferences;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.app.config.pages.ProductConfigWizardPage;

public class ProductConfigSecurityPage extends ProductConfigWizardPage {

    private static final int WIDTH_HINT = 600;

    private SecureStoragePreferences secureStoragePreferences;

    public ProductConfigSecurityPage() {
        super(ProductConfigMessages.security_title, ProductConfigMessages.security_description);
    }

    @Override
    public void createControl(Composite parent) {
        Composite composite = UIUtils.createPlaceholder(parent, 1, 10);
        GridLayout gl = (GridLayout) composite.getLayout();
        // Overrides the placeholder's margins with 10 pixels on each side.
        gl.marginHeight = 10;
        gl.marginWidth = 10;

        secureStoragePreferences = new SecureStoragePreferences(composite, WIDTH_HINT, true);

        setControl(composite);
    }

    @Override
    public boolean isPageApplicable() {
        return DBWorkbench.getPlatform().getApplication().isStandalone();
    }

    @Override
    public void applySettings() {
        // Requires createControl to have run first, because the preferences object is only created
        // there.
        secureStoragePreferences.performOk();
    }
}
