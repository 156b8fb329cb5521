// Stand-in for the host platform: the time series of the CSV driver: the first attribute holds the times, an
// attribute of numbers is a measurement, the others are tags; each distinct set of tag values is a projection.
package org.jkiss.dbeaver.ext.csv;

import com.renritor.model.timeseries.TSDataProvider;
import com.renritor.model.timeseries.TSMeasurement;
import com.renritor.model.timeseries.TSPoint;
import com.renritor.model.timeseries.TSProjection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.StringJoiner;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.data.DBDAttributeBinding;

public class CSVTimeSeriesProvider implements TSDataProvider {

    private record Measure(String name, int index) implements TSMeasurement {
        @Override
        public String getName() {
            return name;
        }
    }

    private record Tags(String text) implements TSProjection {
        @Override
        public String toString() {
            return text;
        }
    }

    private final String seriesName;
    private final List<Measure> measures = new ArrayList<>();
    private final List<DBDAttributeBinding> tags = new ArrayList<>();

    CSVTimeSeriesProvider(String seriesName) {
        this.seriesName = seriesName;
    }

    @Override
    public void initData(List<DBDAttributeBinding> attributes, Object[][] rows) throws DBException {
        measures.clear();
        tags.clear();
        for (int i = 0; i < rows.length; i++) {
            if (!(rows[i][0] instanceof Date)) {
                throw new DBException("Row " + (i + 1) + ": '" + rows[i][0] + "' is not a time");
            }
        }
        for (DBDAttributeBinding attribute : attributes.subList(1, attributes.size())) {
            int index = attribute.getOrdinalPosition();
            if (Arrays.stream(rows).allMatch(row -> row[index] == null || row[index] instanceof Number)) {
                measures.add(new Measure(attribute.getName(), index));
            } else {
                tags.add(attribute);
            }
        }
        if (measures.isEmpty()) {
            throw new DBException("No column of numbers");
        }
    }

    @Override
    public String getSeriesName() {
        return seriesName;
    }

    @Override
    public List<? extends TSMeasurement> getMeasurements() {
        return measures;
    }

    @Override
    public List<? extends TSProjection> getProjections(Object[][] rows) {
        return tags.isEmpty() ? List.of() : Arrays.stream(rows).map(row -> new Tags(tagsOf(row))).distinct().toList();
    }

    @Override
    public List<TSPoint> getPoints(TSMeasurement measurement, TSProjection projection, Object[][] rows) {
        int index = ((Measure) measurement).index();
        return Arrays.stream(rows)
            .filter(row -> projection == null || projection.toString().equals(tagsOf(row)))
            .map(row -> new TSPoint((Date) row[0], (Number) row[index]))
            .toList();
    }

    private String tagsOf(Object[] row) {
        StringJoiner text = new StringJoiner(", ");
        for (DBDAttributeBinding tag : tags) {
            text.add(tag.getName() + "=" + row[tag.getOrdinalPosition()]);
        }
        return text.toString();
    }
}
