/*
 * Tests the new-password and enter-password dialogs by opening them without blocking and setting
 * their text fields directly. OK enablement, and for the new-password dialog the status label, are
 * checked after each change. Pressing OK must make getPassword return what was typed.
 */
package com.renritor.ui.security;

import static org.junit.jupiter.api.Assertions.*;
import static com.renritor.ui.Widgets.button;
import static com.renritor.ui.Widgets.find;

import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.jkiss.dbeaver.DBException;
import org.junit.jupiter.api.Test;

class PasswordDialogsTest {

    @Test
    void newPasswordDialogChecksMatchAndValidator() {
        // Creates the default display on this thread before the dialog builds its shell with a
        // null parent.
        Display.getDefault();
        // The validator rejects fewer than four characters by throwing DBException, and its
        // message is shown in the status label.
        NewPasswordDialog dialog = new NewPasswordDialog(null, "New password", "Choose a password", password -> {
            if (password.length() < 4) {
                throw new DBException("Password is too short");
            }
        });
        dialog.setBlockOnOpen(false);
        dialog.open();
        List<Text> texts = find(dialog.getShell(), Text.class);
        CLabel status = find(dialog.getShell(), CLabel.class).getFirst();
        Button ok = button(dialog.getShell(), IDialogConstants.OK_LABEL);
        assertFalse(ok.isEnabled());

        texts.get(0).setText("secret");
        // The status shows the mismatch message until both fields are equal, then goes back to the
        // dialog's message.
        texts.get(1).setText("secreT");
        assertFalse(ok.isEnabled());
        assertEquals("Passwords don't match", status.getText());

        texts.get(1).setText("secret");
        assertTrue(ok.isEnabled());
        assertEquals("Choose a password", status.getText());

        // "abc" matches in both fields but fails the validator, since 3 < 4.
        texts.get(0).setText("abc");
        texts.get(1).setText("abc");
        assertFalse(ok.isEnabled());
        assertEquals("Password is too short", status.getText());

        texts.get(0).setText("abcd");
        texts.get(1).setText("abcd");
        // Notifying OK's Selection listeners runs the dialog's OK handling, after which
        // getPassword returns the accepted value.
        ok.notifyListeners(SWT.Selection, null);
        assertEquals("abcd", dialog.getPassword());
    }

    @Test
    void enterPasswordDialogReturnsTypedPassword() {
        Display.getDefault();
        EnterPasswordDialog dialog = new EnterPasswordDialog(null, "Password", "Enter it", () -> {}, true);
        dialog.setBlockOnOpen(false);
        dialog.open();
        // With these arguments the dialog must show exactly one Link.
        assertEquals(1, find(dialog.getShell(), Link.class).size());
        Button ok = button(dialog.getShell(), IDialogConstants.OK_LABEL);
        assertFalse(ok.isEnabled());
        find(dialog.getShell(), Text.class).getFirst().setText("typed");
        assertTrue(ok.isEnabled());
        ok.notifyListeners(SWT.Selection, null);
        assertEquals("typed", dialog.getPassword());
    }
}
