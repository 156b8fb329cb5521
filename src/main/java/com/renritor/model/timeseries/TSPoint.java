package com.renritor.model.timeseries;

import java.util.Date;

/**
 * A value at a time; the value is null where the row has none.
 */
public class TSPoint {

    private final Date x;
    private final Number y;

    public TSPoint(Date x, Number y) {
        this.x = x;
        this.y = y;
    }

    public Date getX() {
        return x;
    }

    public Number getY() {
        return y;
    }
}
