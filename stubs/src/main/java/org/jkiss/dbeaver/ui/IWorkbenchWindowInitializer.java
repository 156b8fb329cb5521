// Stand-in for the host platform: a plug-in's hook that the host calls when a workbench window opens.
package org.jkiss.dbeaver.ui;

import org.eclipse.ui.application.IWorkbenchWindowConfigurer;

public interface IWorkbenchWindowInitializer {

    void initializeWorkbenchWindow(IWorkbenchWindowConfigurer windowConfigurer);
}
