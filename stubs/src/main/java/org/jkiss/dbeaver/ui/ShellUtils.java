// Stand-in for the host platform: the platform's shell helpers (opens a program or address with the desktop's handler).
package org.jkiss.dbeaver.ui;

import org.eclipse.swt.program.Program;

public class ShellUtils {

    public static void launchProgram(String address) {
        Program.launch(address);
    }
}
