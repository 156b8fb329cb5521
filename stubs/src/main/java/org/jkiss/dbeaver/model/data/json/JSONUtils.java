// Stand-in for the host platform: JSON helpers.
package org.jkiss.dbeaver.model.data.json;

import java.time.format.DateTimeFormatter;
import java.util.Date;

public class JSONUtils {

    /**
     * ISO 8601 in UTC, e.g. 2024-01-02T03:04:05.678Z.
     */
    public static String formatISODate(Date date) {
        return DateTimeFormatter.ISO_INSTANT.format(date.toInstant());
    }
}
