/*
 * Trims the workbench preference dialog according to the current workspace's realm permissions
 * whenever a window is set up. The three checks are independent. Each missing permission removes
 * one page, addressed as a parent page id, a slash and the child page id. A user with none of the
 * three permissions therefore loses all three pages.
 */
package com.renritor.ui;

import com.renritor.ui.connections.LocalCloudsConfigPage;
import com.renritor.ui.internal.preferences.secrets.SecretParametersProvidersPrefPage;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.IWorkbenchWindowInitializer;
import org.jkiss.dbeaver.ui.workbench.WorkbenchUtils;

/**
 * UI init
 */
public class UICoreWorkbenchInitializer implements IWorkbenchWindowInitializer {

    @Override
    public void initializeWorkbenchWindow(IWorkbenchWindowConfigurer windowConfigurer) {
        // Permissions are read from the platform workspace again on each window initialization.
        if (!DBWorkbench.getPlatform().getWorkspace().hasRealmPermission("admin")) {
            WorkbenchUtils.removePreferencePages(
                "org.jkiss.dbeaver.preferences.main.connections/" + SecretParametersProvidersPrefPage.PAGE_ID);
        }
        if (!DBWorkbench.getPlatform().getWorkspace().hasRealmPermission("database-developer")) {
            WorkbenchUtils.removePreferencePages(
                "org.jkiss.dbeaver.preferences.main.connections/" + LocalCloudsConfigPage.PAGE_ID);
        }
        if (!DBWorkbench.getPlatform().getWorkspace().hasRealmPermission("configuration-manager")) {
            WorkbenchUtils.removePreferencePages(
                "org.jkiss.dbeaver.preferences.editors/com.renritor.ee.scmp.ui.preferencePages.page.schemaCompare");
        }
    }
}
