// Stand-in for the host platform: a product feature whose use is counted (the stand-in logs each use).
package org.jkiss.dbeaver.model.runtime.features;

import org.jkiss.dbeaver.Log;

public class DBRFeature {

    private static final Log log = Log.getLog(DBRFeature.class);

    private final String label;

    public DBRFeature(String label) {
        this.label = label;
    }

    public void use() {
        log.debug("Feature used: " + label);
    }
}
