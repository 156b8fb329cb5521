package com.renritor.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Finds the widgets of a shell for the UI tests.
 */
public class Widgets {

    public static <T extends Control> List<T> find(Composite parent, Class<T> type) {
        List<T> result = new ArrayList<>();
        for (Control child : parent.getChildren()) {
            if (type.isInstance(child)) {
                result.add(type.cast(child));
            }
            if (child instanceof Composite composite) {
                result.addAll(find(composite, type));
            }
        }
        return result;
    }
}
