// Stand-in for the host platform: how clipboard contents are pasted (plain paste).
package org.jkiss.dbeaver.ui.controls.resultset;

public class ResultSetPasteSettings {
}
