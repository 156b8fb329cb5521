/*
 * Supplies a shell for parenting dialogs. It uses the active workbench window's shell when a
 * display and such a window exist, and otherwise opens a new shell that close disposes. Use it in
 * try-with-resources: a shell it created is then disposed, while a borrowed workbench shell is
 * left open.
 */
package com.renritor.ui.security;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.jkiss.dbeaver.ui.UIUtils;

public class MainWindowProvider implements AutoCloseable {
        private Shell activeShell;
        private boolean disposeOnClose;

        public MainWindowProvider() {
            // Display.getCurrent is null off the UI thread, so the default display is tried next.
            Display display = Display.getCurrent();
            if (display == null) {
                display = Display.getDefault();
            }
            if (display != null) {
                IWorkbenchWindow workbenchWindow = UIUtils.findActiveWorkbenchWindow();
                if (workbenchWindow != null) {
                    activeShell = workbenchWindow.getShell();
                }
            }
            if (activeShell == null) {
                activeShell = new Shell();
                activeShell.open();
                disposeOnClose = true;
            }
        }

        @Override
        public void close() {
            if (disposeOnClose) {
                activeShell.dispose();
            }
        }

        public Shell getActiveShell() {
            return activeShell;
        }
    }
