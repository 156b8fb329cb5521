// Stand-in for the host platform: a structured value that wraps its raw value.
package org.jkiss.dbeaver.model.data;

public interface DBDComposite {

    Object getRawValue();
}
