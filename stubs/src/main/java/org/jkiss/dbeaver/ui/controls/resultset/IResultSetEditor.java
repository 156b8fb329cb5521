// Stand-in for the host platform: a presentation that edits values itself.
package org.jkiss.dbeaver.ui.controls.resultset;

public interface IResultSetEditor {

    void applyChanges();

    void rejectChanges();

    boolean isDirty();
}
