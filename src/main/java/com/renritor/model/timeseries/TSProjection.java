package com.renritor.model.timeseries;

/**
 * A part of the rows (such as the rows of one tag value) drawn as its own series; toString names the series.
 */
public interface TSProjection {
}
