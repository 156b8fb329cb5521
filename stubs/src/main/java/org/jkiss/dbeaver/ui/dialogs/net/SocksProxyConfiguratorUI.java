// Stand-in for the host platform: the SOCKS proxy settings (host, port, user and password) of a connection.
package org.jkiss.dbeaver.ui.dialogs.net;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.jkiss.dbeaver.model.net.DBWHandlerConfiguration;
import org.jkiss.dbeaver.registry.configurator.DBPConnectionEditIntention;
import org.jkiss.dbeaver.ui.IObjectPropertyConfigurator;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.utils.CommonUtils;

public class SocksProxyConfiguratorUI implements IObjectPropertyConfigurator<Object, DBWHandlerConfiguration> {

    public static final String DEFAULT_PORT = "1080";

    private DBPConnectionEditIntention editIntention = DBPConnectionEditIntention.DEFAULT;
    private Text hostText;
    private Text portText;
    private Text userNameText;
    private Text passwordText;

    @Override
    public void createControl(Composite parent, Object site, Runnable propertyChangeListener) {
        createSocksGroup(parent);
    }

    protected void createSocksGroup(Composite parent) {
        Composite group = UIUtils.createTitledComposite(parent, "SOCKS proxy", 2, GridData.FILL_HORIZONTAL);
        hostText = UIUtils.createLabelText(group, "Host", null);
        portText = UIUtils.createLabelText(group, "Port", DEFAULT_PORT);
        userNameText = UIUtils.createLabelText(group, "User name", null);
        passwordText = UIUtils.createLabelText(group, "Password", null, SWT.BORDER | SWT.PASSWORD);
        // Only the credentials may change when the editor allows no more.
        boolean full = editIntention != DBPConnectionEditIntention.CREDENTIALS_ONLY;
        hostText.setEnabled(full);
        portText.setEnabled(full);
    }

    public DBPConnectionEditIntention getEditIntention() {
        return editIntention;
    }

    public void setEditIntention(DBPConnectionEditIntention editIntention) {
        this.editIntention = editIntention;
    }

    @Override
    public void loadSettings(DBWHandlerConfiguration configuration) {
        hostText.setText(CommonUtils.notEmpty(configuration.getStringProperty("socks-host")));
        portText.setText(CommonUtils.toString(configuration.getStringProperty("socks-port"), DEFAULT_PORT));
        userNameText.setText(CommonUtils.notEmpty(configuration.getUserName()));
        passwordText.setText(CommonUtils.notEmpty(configuration.getPassword()));
    }

    @Override
    public void saveSettings(DBWHandlerConfiguration configuration) {
        configuration.setProperty("socks-host", hostText.getText().trim());
        configuration.setProperty("socks-port", CommonUtils.toInt(portText.getText(), Integer.parseInt(DEFAULT_PORT)));
        configuration.setUserName(userNameText.getText().trim());
        configuration.setPassword(passwordText.getText());
    }

    @Override
    public void resetSettings(DBWHandlerConfiguration configuration) {
        hostText.setText("");
        portText.setText(DEFAULT_PORT);
        userNameText.setText("");
        passwordText.setText("");
    }

    @Override
    public boolean isComplete() {
        return !hostText.getText().isBlank();
    }
}
