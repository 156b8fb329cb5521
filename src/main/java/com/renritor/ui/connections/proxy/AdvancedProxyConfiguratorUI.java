/*
 * Builds the proxy settings editor and maps it to the handler configuration. It puts an "Automatic
 * proxy configuration" group above the SOCKS group built by the parent class. The group has one
 * master checkbox and three strategy checkboxes. loadSettings copies four boolean properties
 * (pac_enabled and the three pac_strategy_ keys) into the checkboxes before the parent loads its
 * own fields. saveSettings writes them back after the parent saves. Both methods read the checkbox
 * fields that createControl assigns, so createControl must run before either of them.
 */
package com.renritor.ui.connections.proxy;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jkiss.dbeaver.model.net.DBWHandlerConfiguration;
import org.jkiss.dbeaver.registry.configurator.DBPConnectionEditIntention;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.dialogs.net.SocksProxyConfiguratorUI;

public class AdvancedProxyConfiguratorUI extends SocksProxyConfiguratorUI {

    /**
     * The four checkbox fields stay null until createControl runs. loadSettings and saveSettings
     * dereference them without a check.
     */
    private Button useProxyCheck;
    private Button stratBrowserCheck;
    private Button stratOSCheck;
    private Button stratEnvCheck;

    @Override
    public void createControl(Composite parent, Object site, Runnable propertyChangeListener) {
        // The wrapper is a single column that fills the parent. The automatic-proxy group is
        // stacked first, and the SOCKS group is appended below it.
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(1, true));
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));
        {
            Composite dynamicGroup = UIUtils.createTitledComposite(composite, "Automatic proxy configuration", 2, GridData.FILL_HORIZONTAL);
            useProxyCheck = UIUtils.createCheckbox(dynamicGroup, "Use automatic proxy detection:", "Use automatic proxy configuration (PAC)", false, 2);
            // The group has two columns. The master checkbox spans both columns. Each later row
            // pairs an empty label with a strategy checkbox, so the strategies sit indented under
            // it. Only this first spacer gets widthHint 20, which sets the width of the indent
            // column for all three rows.
            Control el = UIUtils.createEmptyLabel(dynamicGroup, 1, 1);
            GridData gd = new GridData();
            gd.widthHint = 20;
            el.setLayoutData(gd);
            stratBrowserCheck = UIUtils.createCheckbox(dynamicGroup, "Use browser proxy settings", "Use web browser proxy settings", false, 1);
            UIUtils.createEmptyLabel(dynamicGroup, 1, 1);
            stratOSCheck = UIUtils.createCheckbox(dynamicGroup, "Use OS settings", "Use proxy settings from operation system", false, 1);
            UIUtils.createEmptyLabel(dynamicGroup, 1, 1);
            stratEnvCheck = UIUtils.createCheckbox(dynamicGroup, "Use environment variables", "Use proxy settings from environment variables", false, 1);

            // In credentials-only mode all four checkboxes are disabled but still loaded and
            // saved. Their stored values are therefore written back unchanged.
            if (getEditIntention() == DBPConnectionEditIntention.CREDENTIALS_ONLY) {
                useProxyCheck.setEnabled(false);
                stratBrowserCheck.setEnabled(false);
                stratOSCheck.setEnabled(false);
                stratEnvCheck.setEnabled(false);
            }
        }

        super.createSocksGroup(composite);
    }

    @Override
    public void loadSettings(DBWHandlerConfiguration configuration) {
        useProxyCheck.setSelection(configuration.getBooleanProperty("pac_enabled"));
        stratOSCheck.setSelection(configuration.getBooleanProperty("pac_strategy_os"));
        stratBrowserCheck.setSelection(configuration.getBooleanProperty("pac_strategy_browser"));
        stratEnvCheck.setSelection(configuration.getBooleanProperty("pac_strategy_env"));
        super.loadSettings(configuration);
    }

    @Override
    public void saveSettings(DBWHandlerConfiguration configuration) {
        // The parent saves its fields first, and the four pac_ properties are set afterwards on
        // the same configuration.
        super.saveSettings(configuration);
        configuration.setProperty("pac_enabled", useProxyCheck.getSelection());
        configuration.setProperty("pac_strategy_os", stratOSCheck.getSelection());
        configuration.setProperty("pac_strategy_browser", stratBrowserCheck.getSelection());
        configuration.setProperty("pac_strategy_env", stratEnvCheck.getSelection());
    }

    @Override
    public void resetSettings(DBWHandlerConfiguration configuration) {
        // The call only delegates, so the four automatic-proxy checkboxes keep whatever selection
        // they had.
        super.resetSettings(configuration);
    }
}
