// Stand-in for the host platform: the context that collects an editor's pending object changes.
package org.jkiss.dbeaver.model.edit;

public interface DBECommandContext {
}
