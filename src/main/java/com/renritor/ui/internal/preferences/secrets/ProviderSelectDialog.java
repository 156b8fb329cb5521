/*
 * Asks the user to pick one secrets provider from a read-only drop-down filled from the parameters
 * provider registry, and exposes the choice through getSelectedProvider after the dialog closes.
 */
package com.renritor.ui.internal.preferences.secrets;

import com.renritor.model.datasource.parameters.registry.DBPParametersProviderDescriptor;
import com.renritor.model.datasource.parameters.registry.DBPParametersProviderRegistry;

import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.dialogs.BaseDialog;

class ProviderSelectDialog extends BaseDialog {

    /**
     * Kept in the order the combo items were added, so a combo selection index is also an index
     * into this list.
     */
    private List<DBPParametersProviderDescriptor> allProviders;
    private DBPParametersProviderDescriptor selectedProvider;

    public ProviderSelectDialog(Shell parentShell) {
        super(parentShell, "Choose provider", null);
    }

    public DBPParametersProviderDescriptor getSelectedProvider() {
        return selectedProvider;
    }

    @Override
    protected Composite createDialogArea(Composite parent) {
        Composite dialogArea = super.createDialogArea(parent);
        Composite composite = UIUtils.createComposite(dialogArea, 2);
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));

        final Combo combo = UIUtils.createLabelCombo(composite, "Provider", "Choose secrets provider", SWT.DROP_DOWN | SWT.READ_ONLY);
        allProviders = DBPParametersProviderRegistry.getInstance().getAllDescriptors();
        for (DBPParametersProviderDescriptor provider : allProviders) {
            combo.add(provider.getLabel());
        }
        combo.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
            // An index of -1 means nothing is selected, in which case OK is disabled and the
            // selected provider cleared.
            boolean enabled = combo.getSelectionIndex() >= 0;
            enableButton(IDialogConstants.OK_ID, enabled);
            selectedProvider = enabled ? allProviders.get(combo.getSelectionIndex()) : null;
        }));
        // The first provider is preselected so OK works without touching the combo; with no
        // providers the selection stays null, which the caller checks.
        if (combo.getItemCount() > 0) {
            combo.select(0);
            selectedProvider = allProviders.get(0);
        }

        return dialogArea;
    }
}
