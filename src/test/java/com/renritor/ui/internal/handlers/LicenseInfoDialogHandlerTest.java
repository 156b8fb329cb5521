/*
 * Runs the license info command with a newly constructed license service registered. It then
 * checks that the dialog the command opens shows the no-license text. A timer queued before the
 * command reads the dialog's labels and closes it.
 */
package com.renritor.ui.internal.handlers;

import static org.junit.jupiter.api.Assertions.*;
import static com.renritor.ui.Widgets.find;

import java.util.ArrayList;
import java.util.List;

import com.renritor.ui.license.LicenseManagerUIUtils;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.runtime.license.LicenseService;
import org.junit.jupiter.api.Test;

class LicenseInfoDialogHandlerTest {

    @Test
    void licenseCommandSaysNoLicenseIsInstalled() throws Exception {
        Display display = Display.getDefault();
        DBWorkbench.registerService(LicenseService.class, new LicenseService());
        List<String> seen = new ArrayList<>();
        // This is queued before execute because the command is expected to return only after its
        // dialog closes. After 500 ms it collects the label texts of each shell with the dialog
        // title and closes that shell, which lets execute return.
        display.timerExec(500, () -> {
            for (Shell shell : display.getShells()) {
                if (LicenseManagerUIUtils.DIALOG_TITLE.equals(shell.getText())) {
                    find(shell, Label.class).forEach(label -> seen.add(label.getText()));
                    shell.close();
                }
            }
        });
        // The handler's result must be null. The collected texts are the failure message, so a
        // mismatch shows what the dialog actually said.
        assertNull(new LicenseInfoDialogHandler().execute(new ExecutionEvent()));
        assertTrue(seen.contains("No license is installed."), seen.toString());
    }
}
