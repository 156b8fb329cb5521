/*
 * Builds a line chart of time series from the rows currently loaded in the result set controller.
 * refreshData gets a time-series data provider from the data container's data source and copies
 * every row's values into rowData. It then lets the provider initialise from the attributes and
 * those rows, and calls loadSeries once per measurement, or once per measurement and projection
 * pair. loadSeries reads points from the shared rowData field, so it must run only after
 * refreshData has filled that field. The chart is coloured from the UI text colours and installed
 * on the chart composite before the superclass refresh runs.
 */
package com.renritor.ui.internal.resultset.timeseries;

import com.renritor.model.timeseries.TSDataProvider;
import com.renritor.model.timeseries.TSDatasource;
import com.renritor.model.timeseries.TSMeasurement;
import com.renritor.model.timeseries.TSPoint;
import com.renritor.model.timeseries.TSProjection;
import com.renritor.ui.internal.resultset.ResultsetMessages;
import com.renritor.ui.resultset.timeseries.AbstractTimeSeriesPresentation;

import java.awt.Color;
import java.awt.Dimension;
import java.text.SimpleDateFormat;
import java.util.List;

import org.eclipse.osgi.util.NLS;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.DateTickMarkPosition;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.ui.RectangleEdge;
import org.jfree.data.time.FixedMillisecond;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.time.TimeSeriesDataItem;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.struct.DBSDataContainer;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.AWTUtils;
import org.jkiss.dbeaver.ui.UIStyles;
import org.jkiss.dbeaver.ui.charts.BaseChartDrawingSupplier;
import org.jkiss.dbeaver.ui.controls.resultset.ResultSetRow;
import org.jkiss.utils.CommonUtils;

/**
 * Graph presentation
 */
public class TimeSeriesGraphPresentation extends AbstractTimeSeriesPresentation {

    private static final Log log = Log.getLog(TimeSeriesGraphPresentation.class);

    /**
     * Snapshot of each row's value array; it is rebuilt on every refresh that gets past the
     * provider check and is read by loadSeries.
     */
    private Object[][] rowData;

    @Override
    public void refreshData(boolean refreshMetadata, boolean append, boolean keepState) {
        // The provider stays null when there is no container or its data source is not a
        // TSDatasource; String.valueOf puts "null" into the message when the container itself is
        // absent.
        TSDataProvider dataProvider = null;
        DBSDataContainer dataContainer = getController().getDataContainer();
        if (dataContainer != null && dataContainer.getDataSource() instanceof TSDatasource) {
            dataProvider = ((TSDatasource) dataContainer.getDataSource()).getTSDataProvider(dataContainer);
        }
        if (dataProvider == null) {
            DBWorkbench.getPlatformUI().showError(
                ResultsetMessages.timeseries_provider_missing_title,
                NLS.bind(ResultsetMessages.timeseries_provider_missing_message, String.valueOf(dataContainer)));
            // Returning here leaves the chart composite untouched and skips the superclass
            // refresh.
            return;
        }

        List<ResultSetRow> allRows = getController().getModel().getAllRows();
        // An empty result set yields a zero-length array, which is still handed to the provider.
        rowData = new Object[allRows.size()][];
        for (int i = 0; i < allRows.size(); i++) {
            rowData[i] = allRows.get(i).getValues();
        }
        try {
            dataProvider.initData(getController().getModel().getAttributes(), rowData);
        } catch (DBException e) {
            DBWorkbench.getPlatformUI().showError(
                ResultsetMessages.timeseries_data_error_title,
                ResultsetMessages.timeseries_data_error_message,
                e);
            // Like the missing-provider case, this returns before any chart is built.
            return;
        }

        String seriesName = dataProvider.getSeriesName();
        if (seriesName == null) {
            seriesName = "Time series";
        }
        // The range-axis label stays "Measures" unless there is exactly one measurement; then that
        // measurement's name is used.
        String measureTitle = "Measures";
        TimeSeriesCollection dataset = new TimeSeriesCollection();

        List<? extends TSMeasurement> measurements = dataProvider.getMeasurements();
        if (measurements.size() == 1) {
            measureTitle = measurements.get(0).getName();
        }
        List<? extends TSProjection> projections = dataProvider.getProjections(rowData);
        for (TSMeasurement measurement : measurements) {
            // A null or empty projection list gives one series per measurement, named after it;
            // otherwise each projection gets its own series, so 2 measurements and 3 projections
            // make 6 loadSeries calls.
            if (CommonUtils.isEmpty(projections)) {
                // No projections
                loadSeries(dataset, dataProvider, measurement, null);
            } else {
                // Load all series
                for (TSProjection projection : projections) {
                    loadSeries(dataset, dataProvider, measurement, projection);
                }
            }
        }

        // The arguments are no title, axis labels, the dataset, vertical orientation, legend on,
        // tooltips on and URLs off; the legend flag is why getLegend below returns a legend to
        // style.
        JFreeChart xylineChart = ChartFactory.createXYLineChart(
            null,
            "Time",
            measureTitle, dataset,
            PlotOrientation.VERTICAL,
            true, true, false);

        // The text foreground colour is reused for grid lines, axis labels and legend items, and
        // the text background for chart, legend and plot, so the chart follows the current UI
        // colours.
        Color gridColor = AWTUtils.makeAWTColor(UIStyles.getDefaultTextForeground());

        xylineChart.setBackgroundPaint(AWTUtils.makeAWTColor(UIStyles.getDefaultTextBackground()));
        xylineChart.setBorderVisible(false);
        xylineChart.setTextAntiAlias(true);
        LegendTitle legend = xylineChart.getLegend();
        legend.setPosition(RectangleEdge.BOTTOM);
        legend.setItemPaint(gridColor);
        legend.setBackgroundPaint(xylineChart.getBackgroundPaint());
        legend.setBorder(0, 0, 0, 0);

        ChartPanel chartPanel = new ChartPanel(xylineChart);
        chartPanel.setPreferredSize(new Dimension(560, 367));
        XYPlot plot = xylineChart.getXYPlot();
        plot.setBackgroundPaint(xylineChart.getBackgroundPaint());
        plot.setOutlinePaint(null);
        plot.setShadowGenerator(null);
        plot.setDrawingSupplier(new BaseChartDrawingSupplier());
        // The default domain axis is replaced by a DateAxis because x values are millisecond
        // timestamps; ticks read as month/day hour:minute and zero margins make the lines reach
        // both plot edges.
        DateAxis domainAxis = new DateAxis("Time");
        domainAxis.setDateFormatOverride(new SimpleDateFormat("MM/dd HH:mm"));
        domainAxis.setTickMarkPosition(DateTickMarkPosition.MIDDLE);
        domainAxis.setAutoRange(true);
        domainAxis.setLabelPaint(gridColor);
        domainAxis.setTickLabelPaint(gridColor);
        domainAxis.setLowerMargin(0d);
        domainAxis.setUpperMargin(0d);

        ValueAxis rangeAxis = plot.getRangeAxis();
        rangeAxis.setLabelPaint(gridColor);
        rangeAxis.setTickLabelPaint(gridColor);

        plot.setDomainAxis(domainAxis);
        plot.setDomainGridlinePaint(gridColor);
        plot.setRangeGridlinePaint(gridColor);
        // Zooming is turned off on both axes of the chart composite.
        getChartComposite().setDomainZoomable(false);
        getChartComposite().setRangeZoomable(false);
        XYItemRenderer plotRenderer = plot.getRenderer();
        plotRenderer.setDefaultItemLabelPaint(gridColor);

        getChartComposite().setChart(xylineChart);

        // The superclass refresh runs only after the new chart is set.
        super.refreshData(refreshMetadata, append, keepState);

    }

    /**
     * Builds one series from the provider's points for a measurement and an optional projection,
     * and adds it to the dataset.
     */
    private void loadSeries(TimeSeriesCollection dataset, TSDataProvider dataProvider, TSMeasurement measurement, TSProjection projection) {
        List<TSPoint> points;
        try {
            points = dataProvider.getPoints(measurement, projection, rowData);
        } catch (DBException e) {
            DBWorkbench.getPlatformUI().showError(
                ResultsetMessages.timeseries_points_error_title,
                ResultsetMessages.timeseries_points_error_message,
                e);
            // A failure here skips only this series; the caller's loop goes on with the remaining
            // ones.
            return;
        }

        // No points means no series is added, so no empty legend entry appears; a list whose
        // points all have null Y still adds an empty series.
        if (points.isEmpty()) {
            return;
        }
        TimeSeries series = new TimeSeries(projection == null ? measurement.getName() : projection.toString());
        for (TSPoint point : points) {
            // Points without a Y value are dropped; X is taken as epoch milliseconds through
            // getTime().
            if (point.getY() == null) {
                continue;
            }
            TimeSeriesDataItem item = new TimeSeriesDataItem(new FixedMillisecond(point.getX().getTime()), point.getY().doubleValue());
            try {
                // addOrUpdate overwrites an item with the same millisecond, so duplicate
                // timestamps keep the last value; any exception is logged as a warning and only
                // that point is lost.
                series.addOrUpdate(item);
            } catch (Exception e) {
                log.warn(e.getMessage());
            }
        }

        dataset.addSeries(series);
    }

}
