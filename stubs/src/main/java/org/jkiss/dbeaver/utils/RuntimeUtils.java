// Stand-in for the host platform: facts about the running system.
package org.jkiss.dbeaver.utils;

public class RuntimeUtils {

    public static boolean isWindows() {
        return System.getProperty("os.name", "").startsWith("Windows");
    }
}
