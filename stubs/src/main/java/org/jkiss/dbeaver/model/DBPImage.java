// Stand-in for the host platform: an icon reference; the stand-in's icons are drawn from a glyph.
package org.jkiss.dbeaver.model;

public interface DBPImage {

    /**
     * The glyph the icon is drawn from.
     */
    String getLocation();
}
