/*
 * A command handler that opens the license information dialog by wrapping the call in a UITask, so
 * the dialog code runs through that UI task helper rather than directly in execute. The handler
 * result is always null.
 */
package com.renritor.ui.internal.handlers;

import com.renritor.ui.license.LicenseManagerUIUtils;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.jkiss.dbeaver.ui.UITask;

public class LicenseInfoDialogHandler extends AbstractHandler{
    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        new UITask<Object>() {
            @Override
            protected Object runTask() {
                LicenseManagerUIUtils.showLicenseInfoDialog();
                return null;
            }
        }.execute();
        return null;
    }
}
