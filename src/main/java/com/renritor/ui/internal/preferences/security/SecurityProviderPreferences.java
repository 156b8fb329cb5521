/*
 * Builds a titled group with an explanatory label and one checkbox bound to the boolean platform
 * preference "security.jce.bc". The checkbox starts from the stored value. performDefaults only
 * checks it, and performOk writes its current state back, so nothing is stored until performOk.
 */
package com.renritor.ui.internal.preferences.security;

import com.renritor.ui.internal.UICoreMessages;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.UIUtils;

class SecurityProviderPreferences {

    private final int widthHint;
    private Button bouncyCastleCheckbox;


    public SecurityProviderPreferences(@NotNull Composite composite, int widthHint) {
        this.widthHint = widthHint;

        Composite providerGroup = UIUtils.createTitledComposite(composite, UICoreMessages.pref_page_security_group_provider, 1, GridData.FILL_HORIZONTAL, widthHint);
        GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
        // The group gets a fixed 600 px width hint, while the label inside wraps at widthHint.
        gd.widthHint = 600;
        providerGroup.setLayoutData(gd);

        addGroupLabel(providerGroup);
        addBouncyCastleCheckbox(providerGroup);

    }

    private void addGroupLabel(Composite group) {
        Label label = new Label(group, SWT.WRAP);
        label.setText(UICoreMessages.pref_page_security_text_bouncy_castle);
        label.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).hint(widthHint, SWT.DEFAULT).create());
    }

    private void addBouncyCastleCheckbox( Composite group) {
        boolean enabled = DBWorkbench.getPlatform().getPreferenceStore().getBoolean("security.jce.bc");
        this.bouncyCastleCheckbox = UIUtils.createCheckbox(group, UICoreMessages.pref_page_security_check_bouncy_castle, enabled);

    }

    void performDefaults() {
        // The default is checked whatever is stored; it takes effect only when performOk saves it.
        this.bouncyCastleCheckbox.setSelection(true);
    }

    void performOk() {
        DBWorkbench.getPlatform().getPreferenceStore().setValue("security.jce.bc", bouncyCastleCheckbox.getSelection());
    }
}
