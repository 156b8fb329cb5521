/*
 * Collects a certificate alias and a file path in a popup dialog, and enables OK only while both
 * fields are non-empty and the path names an existing file system entry. createDialogArea builds
 * both fields and attaches one shared listener to them. An async task disables OK at first,
 * because the button may not exist yet while the area is being built. okPressed copies the texts
 * into fields that callers read through getAlias and getCertificate after the dialog closes.
 */
package com.renritor.ui.internal.dialogs;

import com.renritor.ui.internal.UICoreMessages;

import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.controls.TextWithOpenFile;
import org.jkiss.dbeaver.ui.dialogs.AbstractPopupPanel;
import org.jkiss.utils.CommonUtils;

public class ImportCertificateDialog extends AbstractPopupPanel {

    /**
     * Widget references are used by the validation listener and by okPressed, so they must be
     * assigned before any modify event fires.
     */
    private Text aliasText;
    private TextWithOpenFile certificateText;
    /**
     * Both result fields stay null unless OK is pressed, so after a cancel the getters return
     * null.
     */
    private String alias;
    private String certificate;

    public ImportCertificateDialog(Shell parent) {
        super(parent, UICoreMessages.pref_page_trust_button_import_dialog_title);
    }

    @Override
    protected Composite createDialogArea(Composite parent) {
        Composite placeholder = super.createDialogArea(parent);

        GridData gd = new GridData(GridData.GRAB_HORIZONTAL | GridData.FILL_BOTH);
        // The size scales with the font: a 16-pixel font height gives a 192 by 960 pixel hint (12
        // and 60 times the height).
        gd.heightHint = UIUtils.getFontHeight(placeholder.getFont()) * 12;
        gd.widthHint = UIUtils.getFontHeight(placeholder.getFont()) * 60;
        placeholder.setLayoutData(gd);

        Composite composite = UIUtils.createComposite(placeholder, 2);
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));
        aliasText = UIUtils.createLabelText(
            composite,
            UICoreMessages.pref_page_trust_button_import_dialog_cert_name,
            ""
        );
        aliasText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        UIUtils.createLabel(composite, UICoreMessages.pref_page_trust_button_import_dialog_cert_path);
        certificateText = new TextWithOpenFile(
            composite,
            UICoreMessages.pref_page_trust_button_import_dialog_cert_open_message,
            new String[]{"*.cer", "*.crt", "*"}
        );
        certificateText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // One listener serves both fields and re-checks everything on each edit. For example,
        // alias "ca" with a path to a file that does not exist leaves OK disabled.
        ModifyListener modifyListener = e -> {
            String certificatePath = certificateText.getText();
            boolean isValid = !CommonUtils.isEmpty(aliasText.getText()) &&
                !CommonUtils.isEmpty(certificatePath) &&
                checkPathValidity(certificatePath);
            // getButton can return null before the button bar is created, so the enable call is
            // guarded.
            Button button = getButton(IDialogConstants.OK_ID);
            if (button != null) {
                button.setEnabled(isValid);
            }
        };
        aliasText.addModifyListener(modifyListener);
        certificateText.getTextControl().addModifyListener(modifyListener);
        // This runs after the current UI work completes, when the OK button can exist, so the
        // dialog opens with OK disabled until a valid edit arrives.
        UIUtils.asyncExec(() -> {
            Button button = getButton(IDialogConstants.OK_ID);
            if (button != null) {
                button.setEnabled(false);
            }
        });
        return placeholder;
    }

    @Override
    protected void okPressed() {
        // The values are read before super.okPressed, which closes the dialog and disposes the
        // text widgets.
        alias = aliasText.getText();
        certificate = certificateText.getText();
        super.okPressed();
    }

    public String getAlias() {
        return alias;
    }

    public String getCertificate() {
        return certificate;
    }


    /**
     * Used to check if provided string is a valid path.
     * @param pathString String that represents supposed path to certificate.
     * @return True, if {@param pathString} is actually a path, and false otherwise.
     */
    protected boolean checkPathValidity(@NotNull final String pathString) {
        // Files.exists is also true for directories. Path.of throws InvalidPathException for
        // strings the platform cannot parse, and that case is treated as invalid.
        try {
            return Files.exists(Path.of(pathString));
        } catch (InvalidPathException exception) {
            return false;
        }
    }
}
