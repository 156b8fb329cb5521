/*
 * Adds a preference page for the kubectl executable location, stored as "kubectlPath" in the
 * shared model preferences, where kubectl commands can look it up. The tunnel form opens this page
 * through PAGE_ID. The field is read from the store when the page is built and written back and
 * saved in performOk.
 */
package com.renritor.ui.connections.k8s;

import com.renritor.ui.internal.UICoreMessages;

import java.io.IOException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.ModelPreferences;
import org.jkiss.dbeaver.model.preferences.DBPPreferenceStore;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.controls.TextWithOpen;
import org.jkiss.dbeaver.ui.controls.TextWithOpenFile;
import org.jkiss.dbeaver.ui.preferences.AbstractPrefPage;
import org.jkiss.dbeaver.utils.RuntimeUtils;
import org.jkiss.utils.CommonUtils;

public class PrefPageKubernetes extends AbstractPrefPage implements IWorkbenchPreferencePage {

    private static final Log log = Log.getLog(PrefPageKubernetes.class);
    /**
     * Id the tunnel configurator passes when opening this page from its configuration button.
     */
    public static final String PAGE_ID = "com.renritor.ee.runtime.ui.preferencePages.page.k8s";
    private TextWithOpen kubectlCliExecutablePath;

    public PrefPageKubernetes() {
        setTitle(UICoreMessages.pref_page_kubernetes_title);
    }

    @Override
    public void init(IWorkbench workbench) {
    }

    @Override
    protected Control createPreferenceContent(Composite parent) {
        Composite cliGroup = UIUtils.createTitledComposite(parent, UICoreMessages.pref_page_kubernetes_settings, 2, GridData.FILL_HORIZONTAL);

        {
            UIUtils.createControlLabel(cliGroup, UICoreMessages.pref_page_kubernetes_path);
            kubectlCliExecutablePath = new TextWithOpenFile(cliGroup, UICoreMessages.pref_page_kubernetes_path, new String[]{"*"}, true, false);
            kubectlCliExecutablePath.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
            // The placeholder shows a typical install path for the current OS. It is never stored,
            // so an empty field stays empty.
            kubectlCliExecutablePath.getTextControl().setMessage(
                RuntimeUtils.isWindows() ? "C:\\kubectl\\kubectl.exe" : "/usr/local/bin/kubectl"
            );
            kubectlCliExecutablePath.setText(CommonUtils.notEmpty(ModelPreferences.getPreferences().getString("kubectlPath")));
            UIUtils.createInfoLabel(cliGroup, UICoreMessages.pref_page_kubectl_path_tip, GridData.FILL_HORIZONTAL, 2);
        }

        return cliGroup;
    }

    @Override
    protected void performDefaults() {
        // Only the field is cleared here. The empty path is stored when the user confirms with OK.
        kubectlCliExecutablePath.setText("");
        super.performDefaults();
    }

    @Override
    public boolean performOk() {
        DBPPreferenceStore store = ModelPreferences.getPreferences();
        // An empty text is stored as an empty string.
        store.setValue("kubectlPath", kubectlCliExecutablePath.getText());
        try {
            store.save();
        } catch (IOException e) {
            // A failed save is only logged, and true is still returned so the dialog closes. The
            // value set above then stays in the store for this session.
            log.error(e);
        }
        return true;
    }
}
