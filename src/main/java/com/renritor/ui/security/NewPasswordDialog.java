/*
 * Asks for a new password twice, with an optional validator, and getNewPassword returns it only
 * when OK is pressed. Each change to either field runs updateCompletion, which checks emptiness,
 * then the match, then the validator, and sets both the status label and the OK button. The status
 * shows the hint when nothing is wrong.
 */
package com.renritor.ui.security;

import com.renritor.model.security.DBPasswordValidator;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBIcon;
import org.jkiss.dbeaver.ui.DBeaverIcons;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.dialogs.BaseDialog;

public class NewPasswordDialog extends BaseDialog {

    private final String hint;
    private Text passwordText;
    private Text confirmPasswordText;
    private Button showPasswordCheckbox;
    private CLabel statusLabel;
    private String password;
    /**
     * May be null, in which case only emptiness and the match are checked.
     */
    private final DBPasswordValidator validator;


    public NewPasswordDialog(Shell parentShell, String title, String hint, DBPasswordValidator validator) {
        super(parentShell, title, null);
        this.hint = hint;
        this.validator = validator;
    }

    @Override
    protected Composite createDialogArea(Composite parent) {

        Composite dialogArea = super.createDialogArea(parent);

        Composite credGroup = UIUtils.createTitledComposite(dialogArea, "Password", 2, GridData.FILL_HORIZONTAL);

        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.widthHint = UIUtils.getFontHeight(credGroup.getFont()) * 20;
        passwordText = UIUtils.createLabelText(credGroup, "Password", "", SWT.BORDER | SWT.PASSWORD, gd);
        confirmPasswordText = UIUtils.createLabelText(credGroup, "Confirm Password", "", SWT.BORDER | SWT.PASSWORD, gd);
        ModifyListener checkPassListener = e -> updateCompletion();
        passwordText.addModifyListener(checkPassListener);
        confirmPasswordText.addModifyListener(checkPassListener);

        showPasswordCheckbox = UIUtils.createCheckbox(credGroup, "Show password", "Show password text on screen", false, 2);
        showPasswordCheckbox.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
            int style = showPasswordCheckbox.getSelection() ? SWT.BORDER : SWT.BORDER | SWT.PASSWORD;
            // Both fields are recreated together so they keep the same masking.
            passwordText = UIUtils.recreateTextControl(passwordText, style);
            confirmPasswordText = UIUtils.recreateTextControl(confirmPasswordText, style);
        }));
        // A preset password goes only into the first field, so the confirmation starts empty,
        // which counts as a mismatch, and OK stays disabled until the password is typed again.
        if (password != null) {
            passwordText.setText(password);
        }

        statusLabel = new CLabel(dialogArea, SWT.NONE);
        statusLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Sets the initial status. The OK button is created after the dialog area, so its state is
        // set again once the buttons exist.
        updateCompletion();

        return dialogArea;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        super.createButtonsForButtonBar(parent);
        updateCompletion();
    }

    @Override
    protected void okPressed() {
        // The text is read before super.okPressed closes the dialog and disposes the widget.
        password = passwordText.getText();
        super.okPressed();
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * An empty first field leaves the dialog incomplete but not in error, a mismatch is an error,
     * and only a matching non-empty password reaches the validator, whose exception message
     * becomes the status. For example, "abc" and "abd" show "Passwords don't match" with an error
     * icon, and OK is disabled.
     */
    private void updateCompletion() {
        // Modify events may arrive before the status label is created
        if (statusLabel == null) {
            return;
        }
        boolean valid = true, complete = true;
        // With a null hint and no error, the status is null and the label is hidden.
        String status = hint;
        if (passwordText.getText().isEmpty()) {
            complete = false;
        } else if (!passwordText.getText().equals(confirmPasswordText.getText())) {
            valid = complete = false;
            status = "Passwords don't match";
        }
        if (valid && complete && validator != null) {
            try {
                validator.validate(passwordText.getText());
            } catch (DBException e) {
                valid = complete = false;
                status = e.getMessage();
            }
        }
        statusLabel.setText(status);
        statusLabel.setImage(DBeaverIcons.getImage(valid ? DBIcon.SMALL_INFO : DBIcon.SMALL_ERROR));
        statusLabel.setVisible(status != null);

        Button button = getButton(IDialogConstants.OK_ID);
        if (button != null) {
            button.setEnabled(complete);
        }
    }

    public static String getNewPassword(Shell shell, String title, String hint, String password)
    {
        // Delegates with no validator, so any non-empty pair of matching passwords is accepted.
        return getNewPassword(shell, title, hint, password, null);
    }

    /**
     * Returns the confirmed password on OK, or null when the dialog is cancelled or closed.
     */
    public static String getNewPassword(Shell shell, String title, String hint, String password, DBPasswordValidator validator)
    {
        NewPasswordDialog dialog = new NewPasswordDialog(shell, title, hint, validator);
        dialog.setPassword(password);
        if (dialog.open() == IDialogConstants.OK_ID){
            return dialog.password;
        } else {
            return null;
        }
    }
}
