/*
 * Tests the time series chart presentation on a CSV file shown in a ResultSetViewer. Each test
 * writes the CSV to a temporary file and builds a viewer on a CSVTimeSeriesDataSource. Setting
 * plainSource switches that source's getDataSource to a document file source. refresh runs
 * refreshData while a repeating timer records and closes any dialog the presentation opens, and
 * chart returns the resulting JFreeChart for assertions.
 */
package com.renritor.ui.internal.resultset.timeseries;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jfree.chart.JFreeChart;
import org.jfree.data.time.FixedMillisecond;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jkiss.dbeaver.ext.csv.CSVTimeSeriesDataSource;
import org.jkiss.dbeaver.ext.docfile.DocumentFileDataSource;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.ui.controls.resultset.ResultSetViewer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TimeSeriesGraphPresentationTest {

    /**
     * Two rows an hour apart; the second row's memory cell is empty, so cpu gets two points and
     * memory only one.
     */
    static final String CSV = "time,cpu,memory\n2026-01-02 10:00,1.5,70\n2026-01-02 11:00,2.5,\n";

    @TempDir
    Path dir;
    Shell shell;
    TimeSeriesGraphPresentation presentation = new TimeSeriesGraphPresentation();
    // when set, the container's data source is not a time series one
    boolean plainSource;

    /**
     * The anonymous subclass reads plainSource on every getDataSource call, so flipping the flag
     * after open changes what the next refresh sees.
     */
    ResultSetViewer open(String csv) throws Exception {
        Path file = dir.resolve("metrics.csv");
        Files.writeString(file, csv);
        shell = new Shell(Display.getDefault());
        shell.setLayout(new FillLayout());
        return new ResultSetViewer(shell, new CSVTimeSeriesDataSource(file) {
            @Override
            public DBPDataSource getDataSource() {
                return plainSource ? new DocumentFileDataSource(file) : this;
            }
        }, presentation);
    }

    /**
     * Refreshes the viewer and returns the titles of the dialogs it showed, each closed once seen.
     */
    List<String> refresh(ResultSetViewer viewer) {
        List<String> shown = new ArrayList<>();
        Display display = Display.getDefault();
        boolean[] refreshed = {false};
        // The timer fires only while something runs the event loop, such as a modal dialog opened
        // inside refreshData. Each firing closes every visible shell except the test shell and
        // then re-arms itself for another 100 ms.
        display.timerExec(100, new Runnable() {
            @Override
            public void run() {
                if (refreshed[0]) {
                    return;
                }
                for (Shell dialog : display.getShells()) {
                    if (dialog != shell && dialog.isVisible()) {
                        shown.add(dialog.getText());
                        dialog.close();
                    }
                }
                display.timerExec(100, this);
            }
        });
        viewer.refreshData();
        // Once refreshData returns, the next firing sees the flag and does not re-arm, so the
        // timer stops.
        refreshed[0] = true;
        return shown;
    }

    JFreeChart chart() {
        return presentation.getChartComposite().getChart();
    }

    @AfterEach
    void close() {
        shell.dispose();
    }

    @Test
    void measuresBecomeSeriesOfTheirValuesAtTheRowTimes() throws Exception {
        assertEquals(List.of(), refresh(open(CSV)));
        TimeSeriesCollection dataset = (TimeSeriesCollection) chart().getXYPlot().getDataset();
        assertEquals(2, dataset.getSeriesCount());
        TimeSeries cpu = dataset.getSeries("cpu");
        TimeSeries memory = dataset.getSeries("memory");
        // This is 10:00 on the CSV's date in the default time zone, the zone the rows' times are
        // read in. Adding 3600_000 ms, one hour, gives the 11:00 row.
        long ten = LocalDateTime.of(2026, 1, 2, 10, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        assertEquals(1.5, cpu.getValue(new FixedMillisecond(ten)).doubleValue());
        assertEquals(2.5, cpu.getValue(new FixedMillisecond(ten + 3600_000)).doubleValue());
        // Memory has a single item because the empty cell in the second row produces no point.
        assertEquals(1, memory.getItemCount());
        assertEquals(70, memory.getValue(new FixedMillisecond(ten)).doubleValue());
    }

    @Test
    void containerWithoutTimeSeriesSourceReportsMissingProviderAndKeepsChart() throws Exception {
        ResultSetViewer viewer = open(CSV);
        refresh(viewer);
        JFreeChart chart = chart();
        // With a plain source the second refresh must report the missing provider and leave the
        // same chart object in place.
        plainSource = true;
        assertEquals(List.of("Time series not available"), refresh(viewer));
        assertSame(chart, chart());
    }

    @Test
    void rowWithoutTimeReportsDataError() throws Exception {
        // "noon" cannot be read as a time, so a data error dialog is shown and no chart is built.
        assertEquals(List.of("Time series data error"), refresh(open("time,cpu\nnoon,1\n")));
        assertNull(chart());
    }
}
