// Stand-in for the host platform: the platform's common value helpers.
package org.jkiss.utils;

import java.util.Collection;
import java.util.Objects;

public class CommonUtils {

    public static boolean isEmpty(CharSequence value) {
        return value == null || value.isEmpty();
    }

    public static boolean isEmpty(Collection<?> value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }

    public static String notEmpty(String value) {
        return value == null ? "" : value;
    }

    public static boolean equalObjects(Object o1, Object o2) {
        return Objects.equals(o1, o2);
    }

    public static boolean toBoolean(Object value) {
        return value != null && (value instanceof Boolean b ? b : "true".equalsIgnoreCase(value.toString().trim()));
    }

    public static String toString(Object value) {
        return value == null ? "" : value.toString();
    }

    public static String toString(Object value, String def) {
        return value == null ? def : value.toString();
    }

    public static int toInt(Object value, int def) {
        if (value instanceof Number n) {
            return n.intValue();
        }
        try {
            return value == null ? def : Integer.parseInt(value.toString().trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
