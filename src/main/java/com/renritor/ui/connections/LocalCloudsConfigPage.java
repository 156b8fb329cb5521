/*
 * Preference and property page that shows a single label and hides the Default and Apply buttons.
 * It stores no settings, so restoring defaults does nothing, and validation and OK always succeed.
 * As a property page it only keeps the element the workbench hands it and returns that element
 * from getElement.
 */
package com.renritor.ui.connections;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.preferences.AbstractPrefPage;

public class LocalCloudsConfigPage extends AbstractPrefPage implements IWorkbenchPreferencePage, IWorkbenchPropertyPage {

    /**
     * UICoreWorkbenchInitializer appends this id to the connections page path when it removes this
     * page.
     */
    public static final String PAGE_ID = "com.renritor.preferences.cloudLocal";

    private IAdaptable element;

    @Override
    protected Control createPreferenceContent(Composite parent) {
        super.noDefaultAndApplyButton();
        return UIUtils.createLabel(parent, "Command line tools configurations");
    }

    @Override
    public void init(IWorkbench workbench) {
    }

    @Override
    protected void performDefaults() {

    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public boolean performOk() {
        return true;
    }

    @Override
    public IAdaptable getElement() {
        return element;
    }

    @Override
    public void setElement(IAdaptable element) {
        this.element = element;
    }
}
