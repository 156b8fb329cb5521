/*
 * When a workbench window is initialized and the workspace does not grant the "admin" realm
 * permission, the secret-parameters providers preference page is removed.
 */
package com.renritor.ui.internal;

import com.renritor.ui.internal.preferences.secrets.SecretParametersProvidersPrefPage;

import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.IWorkbenchWindowInitializer;
import org.jkiss.dbeaver.ui.workbench.WorkbenchUtils;

public class UICoreWorkbenchInitializer implements IWorkbenchWindowInitializer {

    @Override
    public void initializeWorkbenchWindow(IWorkbenchWindowConfigurer configurer) {
        if (!DBWorkbench.getPlatform().getWorkspace().hasRealmPermission("admin")) {
            // The page path is the parent connections page ID, a slash, and the page's own ID.
            WorkbenchUtils.removePreferencePages("org.jkiss.dbeaver.preferences.main.connections/" + SecretParametersProvidersPrefPage.PAGE_ID);
        }
    }
}
