// Stand-in for the host platform: the license service. It holds no license and installs none.
package org.jkiss.dbeaver.runtime.license;

public class LicenseService {

    /**
     * The description of the installed license, or null when none is installed (always, in the stand-in).
     */
    public String getLicenseInfo() {
        return null;
    }
}
