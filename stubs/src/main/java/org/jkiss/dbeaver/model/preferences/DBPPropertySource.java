// Stand-in for the host platform: the properties of an object as a property sheet shows them.
package org.jkiss.dbeaver.model.preferences;

public interface DBPPropertySource {
}
