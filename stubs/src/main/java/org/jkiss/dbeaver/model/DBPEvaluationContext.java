// Stand-in for the host platform: where a name is shown.
package org.jkiss.dbeaver.model;

public enum DBPEvaluationContext {
    UI
}
