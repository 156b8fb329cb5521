// Stand-in for the host platform: a property source whose properties are set one by one (none here).
package org.jkiss.dbeaver.runtime.properties;

import org.jkiss.dbeaver.model.preferences.DBPPropertySource;

public class PropertySourceCustom implements DBPPropertySource {
}
