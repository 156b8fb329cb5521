// Stand-in for the host platform: the base of the charts: JFreeChart's SWT chart control with its popup menu.
package org.jkiss.dbeaver.ui.charts;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.jfree.chart.swt.ChartComposite;

public class BaseChartComposite extends ChartComposite {

    /**
     * The chart is drawn at the control's size (scaled below the minimum draw size); no chart until setChart. The
     * popup menu has no Save: jfreechart-swt 1.0 saves through a JFreeChart 1.0 class that 1.5 no longer has.
     */
    public BaseChartComposite(Composite parent, int style, Point preferredSize) {
        super(parent, style, null, preferredSize.x, preferredSize.y, DEFAULT_MINIMUM_DRAW_WIDTH, DEFAULT_MINIMUM_DRAW_HEIGHT,
            4096, 4096, true, true, false, true, true, true);
    }

    /**
     * Whether the popup menu offers the chart's properties dialog.
     */
    protected boolean hasConfigurationDialog() {
        return true;
    }

    @Override
    protected Menu createPopupMenu(boolean properties, boolean save, boolean print, boolean zoom) {
        return super.createPopupMenu(properties && hasConfigurationDialog(), save, print, zoom);
    }
}
