/*
 * Chart control for the time-series presentation, built on the base chart with a 680 by 420 point
 * and no configuration dialog.
 */
package com.renritor.ui.resultset.timeseries;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.jkiss.dbeaver.ui.charts.BaseChartComposite;

/**
 * Chart control
 */
public class TimeSeriesChartComposite extends BaseChartComposite {
    private AbstractTimeSeriesPresentation presentation;
    

    public TimeSeriesChartComposite(AbstractTimeSeriesPresentation presentation, Composite comp, int style) {
        super(comp, style, new Point(680, 420));

        this.presentation = presentation;
    }

    @Override
    protected boolean hasConfigurationDialog() {
        // Returning false tells the base chart that this chart offers no configuration dialog.
        return false;
    }
}
