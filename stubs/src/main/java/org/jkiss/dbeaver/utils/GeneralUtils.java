// Stand-in for the host platform: the platform's general helpers.
package org.jkiss.dbeaver.utils;

import java.nio.file.Path;

import org.jkiss.dbeaver.runtime.DBWorkbench;

public class GeneralUtils {

    public static Path getMetadataFolder() {
        return DBWorkbench.getPlatform().getWorkspace().getMetadataFolder();
    }
}
