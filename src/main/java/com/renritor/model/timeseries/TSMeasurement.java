package com.renritor.model.timeseries;

/**
 * A measured quantity of a time series.
 */
public interface TSMeasurement {

    String getName();
}
