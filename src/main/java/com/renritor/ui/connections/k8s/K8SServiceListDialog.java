/*
 * Modal dialog that lists the Kubernetes resources from a K8SServiceInfo in a three-column table
 * of name, port and type, and lets the user pick one. Selecting a row stores its item and enables
 * OK, which starts disabled. Double-clicking a row or pressing Enter on it confirms at once. After
 * the dialog closes, the getters read the stored item and return null or 0 when nothing was
 * chosen.
 */
package com.renritor.ui.connections.k8s;

import com.renritor.model.net.k8s.K8SResourceType;
import com.renritor.model.net.k8s.K8SServiceInfo;
import com.renritor.ui.internal.UICoreMessages;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.dialogs.BaseDialog;

class K8SServiceListDialog extends BaseDialog {

    private final K8SServiceInfo serviceInfo;
    /**
     * Stays null until a row is selected, and goes back to null when a selection event carries no
     * item.
     */
    private K8SServiceInfo.K8sInfoItem selectedK8sInfo = null;

    public K8SServiceListDialog(Shell parentShell, K8SServiceInfo serviceInfo) {
        super(parentShell, UICoreMessages.k8s_resources, null);
        this.serviceInfo = serviceInfo;
    }

    @Override
    protected Composite createDialogArea(Composite parent) {
        Composite composite = super.createDialogArea(parent);

        Composite mainGroup = UIUtils.createComposite(composite, 1);
        mainGroup.setLayoutData(new GridData(GridData.FILL_BOTH));

        Table svcTable = new Table(mainGroup, SWT.BORDER | SWT.SINGLE);
        GridData layoutData = new GridData(GridData.FILL_BOTH);
        layoutData.widthHint = 300;
        svcTable.setLayoutData(layoutData);
        svcTable.setHeaderVisible(true);
        UIUtils.createTableColumn(svcTable, SWT.LEFT, UICoreMessages.k8s_resource_name);
        UIUtils.createTableColumn(svcTable, SWT.LEFT, UICoreMessages.k8s_port);
        UIUtils.createTableColumn(svcTable, SWT.LEFT, UICoreMessages.k8s_resource_type);

        for (K8SServiceInfo.K8sInfoItem k8sItem : serviceInfo.getK8sInfoItems()) {
            TableItem item = new TableItem(svcTable, SWT.NONE);
            item.setText(0, k8sItem.svcName());
            // The port number is shown as text, so 8080 becomes "8080".
            item.setText(1, String.valueOf(k8sItem.portInfo().port()));
            item.setText(2, k8sItem.resourceType().getTitle());
            // Attaching the item itself lets the selection listener get it back without looking
            // the row up by index.
            item.setData(k8sItem);
        }
        svcTable.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                Button okButton = getButton(IDialogConstants.OK_ID);
                // Before the button bar exists, getButton returns null, and in that case the
                // selection is not recorded at all.
                if (okButton != null) {
                    if (e.item != null) {
                        selectedK8sInfo = (K8SServiceInfo.K8sInfoItem) e.item.getData();
                    } else {
                        selectedK8sInfo = null;
                    }
                    okButton.setEnabled(selectedK8sInfo != null);
                }
            }
            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                super.widgetDefaultSelected(e);
                // Confirms at once without the OK button and keeps whatever item selectedK8sInfo
                // currently holds.
                okPressed();
            }
        });
        // Packing is queued with asyncExec, so it runs after the dialog area has been built and
        // sizes the columns to the row texts.
        UIUtils.asyncExec(() -> UIUtils.packColumns(svcTable, false));

        return composite;
    }

    private Button createResourceTypeItem(Composite typeGroup, K8SResourceType type) {
        return UIUtils.createRadioButton(typeGroup, type.getTitle(), type, SelectionListener.widgetSelectedAdapter(e -> {
        }));
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        super.createButtonsForButtonBar(parent);

        Button okButton = getButton(IDialogConstants.OK_ID);
        if (okButton != null) {
            // OK stays disabled until a row is selected, so the OK button cannot confirm an empty
            // choice.
            okButton.setEnabled(false);
        }
    }

    @Override
    protected void okPressed() {
        super.okPressed();
    }

    public K8SResourceType getResourceType() {
        return selectedK8sInfo == null ? null : selectedK8sInfo.resourceType();
    }

    public String getSelectedResource() {
        return selectedK8sInfo == null ? null : selectedK8sInfo.svcName();
    }

    public int getSelectedPort() {
        // A value of 0 means nothing was selected; otherwise the stored item's port is returned,
        // so the row showing 5432 yields 5432.
        return selectedK8sInfo == null ? 0 : selectedK8sInfo.portInfo().port();
    }

}
