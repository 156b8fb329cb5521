// Stand-in for the host platform: the workbench's current theme: JFace's font registry and a colour registry with the
// result set colours.
package org.jkiss.dbeaver.ui;

import java.util.Set;

import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.themes.ITheme;

class UITheme implements ITheme {

    private final ColorRegistry colors = new ColorRegistry();

    UITheme() {
        colors.put("org.jkiss.dbeaver.sql.resultset.color.cell.new.background", new RGB(0xe4, 0xff, 0xe4));
        colors.put("org.jkiss.dbeaver.sql.resultset.color.cell.deleted.background", new RGB(0xff, 0xe0, 0xe0));
        colors.put("org.jkiss.dbeaver.sql.resultset.color.cell.modified.background", new RGB(0xff, 0xf4, 0xd0));
    }

    @Override
    public ColorRegistry getColorRegistry() {
        return colors;
    }

    @Override
    public FontRegistry getFontRegistry() {
        return JFaceResources.getFontRegistry();
    }

    @Override
    public String getId() {
        return "default";
    }

    @Override
    public String getLabel() {
        return "Default";
    }

    @Override
    public String getString(String key) {
        return null;
    }

    @Override
    public int getInt(String key) {
        return 0;
    }

    @Override
    public boolean getBoolean(String key) {
        return false;
    }

    @Override
    public Set<String> keySet() {
        return colors.getKeySet();
    }

    @Override
    public void addPropertyChangeListener(IPropertyChangeListener listener) {
        colors.addListener(listener);
    }

    @Override
    public void removePropertyChangeListener(IPropertyChangeListener listener) {
        colors.removeListener(listener);
    }

    @Override
    public void dispose() {
    }
}
