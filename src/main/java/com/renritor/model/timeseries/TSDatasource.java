package com.renritor.model.timeseries;

import org.jkiss.dbeaver.model.struct.DBSDataContainer;

/**
 * A data source that gives its result sets as time series.
 */
public interface TSDatasource {

    /**
     * The provider of the container's time series, or null when the container has none.
     */
    TSDataProvider getTSDataProvider(DBSDataContainer container);
}
