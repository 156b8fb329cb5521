// Stand-in for the host platform: general helpers of the platform.
package org.jkiss.dbeaver.utils;

import java.nio.file.Path;

import org.jkiss.dbeaver.runtime.DBWorkbench;

public class GeneralUtils {

    public static String getProductName() {
        return System.getProperty("host.product.name", "Renritor");
    }

    public static Path getMetadataFolder() {
        return DBWorkbench.getPlatform().getWorkspace().getMetadataFolder();
    }
}
