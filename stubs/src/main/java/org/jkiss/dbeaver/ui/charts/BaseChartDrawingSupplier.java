// Stand-in for the host platform: the series colors and line strokes of the host's charts.
package org.jkiss.dbeaver.ui.charts;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Paint;
import java.awt.Stroke;

import org.jfree.chart.plot.DefaultDrawingSupplier;

public class BaseChartDrawingSupplier extends DefaultDrawingSupplier {

    private static final Paint[] SERIES_PAINTS = {
        new Color(0x1f77b4), new Color(0xff7f0e), new Color(0x2ca02c), new Color(0xd62728), new Color(0x9467bd),
        new Color(0x8c564b), new Color(0xe377c2), new Color(0x17becf)
    };

    public BaseChartDrawingSupplier() {
        super(SERIES_PAINTS, DEFAULT_FILL_PAINT_SEQUENCE, DEFAULT_OUTLINE_PAINT_SEQUENCE, new Stroke[] { new BasicStroke(2f) },
            DEFAULT_OUTLINE_STROKE_SEQUENCE, DEFAULT_SHAPE_SEQUENCE);
    }
}
