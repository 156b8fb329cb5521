// Stand-in for the host platform: general helpers of the platform.
package org.jkiss.dbeaver.utils;

public class GeneralUtils {

    public static String getProductName() {
        return System.getProperty("host.product.name", "Renritor");
    }
}
