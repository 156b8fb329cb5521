// Stand-in for the host platform: the platform's icon registry; draws each icon's glyph into a 16x16 image once.
package org.jkiss.dbeaver.ui;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.jkiss.dbeaver.model.DBPImage;

public class DBeaverIcons {

    private static final Map<String, Image> images = new HashMap<>();

    public static Image getImage(DBPImage image) {
        return images.computeIfAbsent(image.getLocation(), DBeaverIcons::draw);
    }

    public static ImageDescriptor getImageDescriptor(DBPImage image) {
        return ImageDescriptor.createFromImage(getImage(image));
    }

    /**
     * This stub draws the icon's location string as text and makes white transparent, while
     * DBeaver loads the image file at that location.
     */
    private static Image draw(String glyph) {
        Display display = Display.getDefault();
        Image image = new Image(display, 16, 16);
        GC gc = new GC(image);
        try {
            gc.setBackground(display.getSystemColor(SWT.COLOR_WHITE));
            gc.fillRectangle(0, 0, 16, 16);
            gc.setForeground(display.getSystemColor(SWT.COLOR_DARK_BLUE));
            Point size = gc.textExtent(glyph);
            gc.drawText(glyph, (16 - size.x) / 2, (16 - size.y) / 2, true);
        } finally {
            gc.dispose();
        }
        ImageData data = image.getImageData();
        image.dispose();
        data.transparentPixel = data.palette.getPixel(display.getSystemColor(SWT.COLOR_WHITE).getRGB());
        return new Image(display, data);
    }
}
