package com.renritor.model.timeseries;

import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.data.DBDAttributeBinding;

/**
 * Turns the rows of a result set into measurements, projections and the points of each series.
 */
public interface TSDataProvider {

    /**
     * Reads the roles of the attributes (time, measurements, projections) from the rows.
     */
    void initData(List<DBDAttributeBinding> attributes, Object[][] rows) throws DBException;

    String getSeriesName();

    List<? extends TSMeasurement> getMeasurements();

    /**
     * The projections of the rows; empty when every measurement is one series.
     */
    List<? extends TSProjection> getProjections(Object[][] rows);

    /**
     * The points of a measurement in the rows of the projection (all rows when projection is null).
     */
    List<TSPoint> getPoints(TSMeasurement measurement, TSProjection projection, Object[][] rows) throws DBException;
}
