// Stand-in for the host platform: the platform's model icons.
package org.jkiss.dbeaver.model;

public class DBIcon implements DBPImage {

    public static final DBIcon SMALL_INFO = new DBIcon("\u2139");
    public static final DBIcon SMALL_ERROR = new DBIcon("\u2716");
    public static final DBIcon STATUS_WARNING = new DBIcon("\u26a0");
    public static final DBIcon TREE_TABLE = new DBIcon("\u25a6");

    private final String glyph;

    public DBIcon(String glyph) {
        this.glyph = glyph;
    }

    @Override
    public String getLocation() {
        // Gives a glyph, not DBeaver's image resource location.
        return glyph;
    }
}
