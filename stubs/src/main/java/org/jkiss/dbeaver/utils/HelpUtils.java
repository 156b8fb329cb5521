// Stand-in for the host platform: the platform's help addresses, under the base given with -Dhost.help.url.
package org.jkiss.dbeaver.utils;

public class HelpUtils {

    public static String getHelpExternalReference(String topic) {
        return System.getProperty("host.help.url", "https://localhost/help/") + topic;
    }
}
