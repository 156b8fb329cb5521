// Stand-in for the host platform: the platform's string helpers.
package org.jkiss.utils;

public class StringUtils {

    /**
     * Breaks the text into lines of at most the given length, at spaces (a longer word keeps its own line).
     */
    public static String wrap(String text, int length) {
        if (text == null) {
            return null;
        }
        StringBuilder result = new StringBuilder();
        int lineLength = 0;
        for (String word : text.split(" ")) {
            if (lineLength > 0 && lineLength + 1 + word.length() > length) {
                result.append('\n');
                lineLength = 0;
            } else if (lineLength > 0) {
                result.append(' ');
                lineLength++;
            }
            result.append(word);
            lineLength += word.length();
        }
        return result.toString();
    }
}
