// Stand-in for the host platform: a map with long keys.
package org.jkiss.utils;

import java.util.HashMap;

public class LongKeyMap<V> extends HashMap<Long, V> {
}
