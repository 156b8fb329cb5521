// Stand-in for the host platform: a time series database driver over a CSV file: a header line of column names, then
// one row a line; the first column holds the times (ISO local date-time), the others numbers (measures) or texts (tags).
package org.jkiss.dbeaver.ext.csv;

import com.renritor.model.timeseries.TSDataProvider;
import com.renritor.model.timeseries.TSDatasource;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.FileDataSource;
import org.jkiss.dbeaver.model.data.DBDAttributeBinding;
import org.jkiss.dbeaver.model.struct.DBSDataContainer;
import org.jkiss.dbeaver.ui.controls.resultset.ResultSetModel;

public class CSVTimeSeriesDataSource extends FileDataSource implements TSDatasource {

    public CSVTimeSeriesDataSource(Path file) {
        super(file, "csv");
    }

    /**
     * A cell becomes a number, else a time, else its text; an empty cell is null.
     */
    @Override
    public void readData(ResultSetModel model) throws DBException {
        List<String> lines;
        try {
            lines = Files.readAllLines(file).stream().filter(line -> !line.isBlank()).toList();
        } catch (IOException e) {
            throw new DBException("Cannot read " + file + ": " + e.getMessage(), e);
        }
        if (lines.isEmpty()) {
            throw new DBException("No header line in " + file);
        }
        String[] header = lines.getFirst().split(",", -1);
        List<DBDAttributeBinding> attributes = new ArrayList<>();
        for (int i = 0; i < header.length; i++) {
            attributes.add(new DBDAttributeBinding(header[i].trim(), i, (session, attribute, object, copy, validate) -> object));
        }
        List<Object[]> rows = new ArrayList<>();
        for (String line : lines.subList(1, lines.size())) {
            String[] cells = line.split(",", -1);
            Object[] values = new Object[header.length];
            for (int i = 0; i < Math.min(cells.length, values.length); i++) {
                values[i] = parse(cells[i].trim());
            }
            rows.add(values);
        }
        model.setData(attributes, rows);
    }

    private static Object parse(String text) {
        if (text.isEmpty()) {
            return null;
        }
        try {
            return Double.valueOf(text);
        } catch (NumberFormatException e) {
            // not a number
        }
        try {
            return Date.from(LocalDateTime.parse(text.replace(' ', 'T')).atZone(ZoneId.systemDefault()).toInstant());
        } catch (DateTimeParseException e) {
            return text;
        }
    }

    @Override
    public TSDataProvider getTSDataProvider(DBSDataContainer container) {
        return new CSVTimeSeriesProvider(container.getName());
    }

    @Override
    public String getReadOnlyStatus() {
        return "The CSV driver does not write files";
    }
}
