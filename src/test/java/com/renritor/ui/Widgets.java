package com.renritor.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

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

    /**
     * The first button whose text or tool tip is the given one.
     */
    public static Button button(Composite parent, String textOrTip) {
        return find(parent, Button.class).stream().filter(b -> textOrTip.equals(b.getText()) || textOrTip.equals(b.getToolTipText()))
            .findFirst().orElseThrow();
    }

    public static void press(Composite parent, String textOrTip) {
        button(parent, textOrTip).notifyListeners(SWT.Selection, new Event());
    }

    /**
     * Hands the first dialog besides the shell that shows from now on to the action.
     */
    public static void onDialog(Shell shell, Consumer<Shell> action) {
        onShell(dialog -> dialog != shell, action);
    }

    /**
     * Hands the shell with this title to the action once it is open (also from inside a modal dialog's loop).
     */
    public static void onDialog(String title, Consumer<Shell> action) {
        onShell(dialog -> title.equals(dialog.getText()), action);
    }

    private static void onShell(Predicate<Shell> which, Consumer<Shell> action) {
        Display display = Display.getDefault();
        display.timerExec(100, new Runnable() {
            @Override
            public void run() {
                for (Shell dialog : display.getShells()) {
                    if (which.test(dialog) && dialog.isVisible()) {
                        action.accept(dialog);
                        return;
                    }
                }
                display.timerExec(100, this);
            }
        });
    }
}
