/*
 * Builds the settings form for a Kubernetes port-forward tunnel and moves its five values
 * (kubeconfig path, context, namespace, resource, remote port) to and from a handler
 * configuration. loadSettings fills the widgets and keeps a copy of the configuration.
 * saveSettings writes the widget text back. The refresh, browse and test buttons each rebuild a
 * configuration from that copy plus the current widget text, then run kubectl in a
 * progress-tracked job. Unsaved edits are therefore used without changing the stored
 * configuration. loadSettings must run before any of these buttons is used, because every rebuild
 * starts from the stored copy.
 */
package com.renritor.ui.connections.k8s;

import com.renritor.model.net.k8s.K8SContextInfo;
import com.renritor.model.net.k8s.K8SNamespaceInfo;
import com.renritor.model.net.k8s.K8SServiceInfo;
import com.renritor.model.net.k8s.K8STunnelImpl;
import com.renritor.model.net.k8s.KubeCtrlExecutor;
import com.renritor.ui.internal.UICoreMessages;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.DBPImage;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.connection.DataSourceVariableResolver;
import org.jkiss.dbeaver.model.messages.ModelMessages;
import org.jkiss.dbeaver.model.net.DBWHandlerConfiguration;
import org.jkiss.dbeaver.model.runtime.DBRInvoker;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.runtime.AbstractTrackingJob;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.IObjectPropertyConfigurator;
import org.jkiss.dbeaver.ui.UIIcon;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.controls.ConfigurationFileSelector;
import org.jkiss.dbeaver.ui.dialogs.EditTextDialog;
import org.jkiss.dbeaver.ui.internal.UIConnectionMessages;
import org.jkiss.dbeaver.utils.GeneralUtils;
import org.jkiss.dbeaver.utils.SystemVariablesResolver;
import org.jkiss.utils.CommonUtils;

/**
 * K8S tunnel configuration UI
 */
public class K8STunnelConfiguratorUI implements IObjectPropertyConfigurator<Object, DBWHandlerConfiguration> {

    private static final Log log = Log.getLog(K8STunnelConfiguratorUI.class);

    /**
     * Copy taken in loadSettings. It is the base from which runKubectlCommand and
     * testTunnelConnection build their temporary configurations.
     */
    private DBWHandlerConfiguration savedConfiguration;

    private ConfigurationFileSelector configPath;
    private Combo contextCombo;
    private Combo namespaceCombo;
    private Text resourceName;
    private Text remotePort;

    @Override
    public void createControl(Composite parent, Object object, final Runnable propertyChangeListener) {
        Composite composite = new Composite(parent, SWT.NONE);
        {
            composite.setLayout(new GridLayout(1, true));
            composite.setLayoutData(new GridData(GridData.FILL_BOTH));
        }
        Composite configGroup = UIUtils.createTitledComposite(composite, UICoreMessages.k8s_tunnel_configuration, 2, GridData.FILL_HORIZONTAL);

        {
            UIUtils.createInfoLabel(configGroup, UICoreMessages.k8s_tunnel_configure, 0, 2);
        }

        {
            UIUtils.createControlLabel(configGroup, UICoreMessages.k8s_configuration);
            configPath = new ConfigurationFileSelector(configGroup, UICoreMessages.k8s_configuration_path,
                new String[]{"*"}
            );
            configPath.getTextControl().setMessage("~/.kube/config");
            configPath.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            // Every editable value except the two combos notifies the host, so it can re-check
            // isComplete and mark the page as changed.
            configPath.getTextControl().addModifyListener(e -> propertyChangeListener.run());

            {
                UIUtils.createControlLabel(configGroup, UICoreMessages.k8s_context);
                Composite resPanel = UIUtils.createComposite(configGroup, 2);
                resPanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
                {
                    // The combo is editable, so the user can type a context that is not in the
                    // loaded list.
                    contextCombo = new Combo(resPanel, SWT.BORDER | SWT.DROP_DOWN);
                    contextCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

                    createToolButton(resPanel, UICoreMessages.k8s_load_contexts, UIIcon.REFRESH, this::loadContexts);

                }
            }

            {
                UIUtils.createControlLabel(configGroup, UICoreMessages.k8s_namespace);
                Composite resPanel = UIUtils.createComposite(configGroup, 2);
                resPanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
                {
                    namespaceCombo = new Combo(resPanel, SWT.BORDER | SWT.DROP_DOWN);
                    namespaceCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

                    createToolButton(resPanel, UICoreMessages.k8s_load_namespaces, UIIcon.REFRESH, this::loadNamespaces);
                }
            }

            {
                UIUtils.createControlLabel(configGroup, UICoreMessages.k8s_resource);
                Composite resPanel = UIUtils.createComposite(configGroup, 2);
                resPanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
                {
                    resourceName = new Text(resPanel, SWT.BORDER);
                    resourceName.setMessage(UICoreMessages.k8s_resource_hint);
                    resourceName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

                    // Opens a service picker and writes its choice into the resource and port
                    // fields.
                    createToolButton(resPanel, UICoreMessages.k8s_find_resource, UIIcon.DROP_DOWN, this::browseNamespaceServices);
                }
                resourceName.addModifyListener(e -> propertyChangeListener.run());
            }

            remotePort = UIUtils.createLabelText(configGroup, UICoreMessages.k8s_port, null);
            remotePort.addModifyListener(e -> propertyChangeListener.run());
        }

        {
            // The link text is a message template with kubectl bound in. Clicking the kubectl link
            // opens the kubectl install guide. Any other link opens the kubeconfig cluster-access
            // guide.
            UIUtils.createLink(composite, NLS.bind(UICoreMessages.k8s_requirements, "kubectl"), SelectionListener.widgetSelectedAdapter(e -> {
                String link;
                if ("kubectl".equals(e.text)) {
                    link = "https://kubernetes.io/docs/tasks/tools/";
                } else {
                    link = "https://kubernetes.io/docs/concepts/configuration/organize-cluster-access-kubeconfig/";
                }
                UIUtils.openWebBrowser(link);
            }));
        }

        {
            Composite buttonsPanel = UIUtils.createComposite(composite, 3);
            buttonsPanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

            // Test and configuration
            UIUtils.createDialogButton(buttonsPanel, UICoreMessages.k8s_test_forwarding, SelectionListener.widgetSelectedAdapter(e -> {
                testTunnelConnection();
            }));
            UIUtils.createEmptyLabel(buttonsPanel, 1, 1).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            UIUtils.createDialogButton(buttonsPanel, UICoreMessages.k8s_configuration, SelectionListener.widgetSelectedAdapter(e -> {
                // Opens the Kubernetes preference page by its id, where the kubectl executable
                // path is set.
                UIUtils.showPreferencesFor(composite.getShell(), null, PrefPageKubernetes.PAGE_ID);
            }));
        }

    }

    /**
     * Adapts a DBRInvoker to a push button. Any exception escaping the action is shown as an error
     * dialog instead of propagating into the SWT event loop.
     */
    private void createToolButton(Composite panel, String title, DBPImage image, DBRInvoker<?> action) {
        UIUtils.createPushButton(panel, null, title, image, SelectionListener.widgetSelectedAdapter(e -> {
            try {
                action.invoke();
            } catch (Exception e2) {
                DBWorkbench.getPlatformUI().showError(UIConnectionMessages.dialog_connection_wizard_start_dialog_error_title, null, GeneralUtils.makeExceptionStatus(e2));
            }
        }));
    }

    @Override
    public void loadSettings(DBWHandlerConfiguration configuration) {
        configPath.setText(CommonUtils.notEmpty(configuration.getStringProperty("config")));
        // Context and namespace show "default" when no value is stored, so a fresh tunnel targets
        // the default context and namespace.
        contextCombo.setText(CommonUtils.toString(configuration.getStringProperty("context"), "default"));
        namespaceCombo.setText(CommonUtils.toString(configuration.getStringProperty("namespace"), "default"));
        resourceName.setText(CommonUtils.notEmpty(configuration.getStringProperty("resource")));
        // The port field stays empty unless the user overrides the port. Its placeholder shows the
        // port the tunnel falls back to, taken from K8STunnelImpl for this configuration.
        remotePort.setMessage(NLS.bind(UICoreMessages.k8s_port_hint, K8STunnelImpl.getDefaultRemotePort(configuration)));
        remotePort.setText(CommonUtils.notEmpty(configuration.getStringProperty("remotePort")));
        // A copy is stored rather than the caller's object, so later edits to the caller's
        // configuration do not change the base used for kubectl commands.
        savedConfiguration = new DBWHandlerConfiguration(configuration);
    }

    /**
     * Runs one kubectl-backed query with the form's current values and returns its single result,
     * rethrowing the job's own failure unwrapped.
     */
    private <T> T runKubectlCommand(String actionTitle, CommandExecutor<T> action) throws Throwable
    {
        DBWHandlerConfiguration configuration = new DBWHandlerConfiguration(savedConfiguration);
        // Clearing the properties first leaves only the five values that saveSettings writes, so
        // no stale properties from the stored copy reach kubectl.
        configuration.setProperties(Collections.emptyMap());
        saveSettings(configuration);

        // A one-slot list lets the anonymous job pass its result back, because a local variable
        // captured by the inner class cannot be reassigned.
        List<T> result = new ArrayList<>(1);
        AbstractTrackingJob job = new AbstractTrackingJob(actionTitle) {
            @Override
            protected void execute(DBRProgressMonitor monitor) throws Throwable {
                monitor.beginTask(actionTitle, 1);
                try {
                    monitor.subTask(actionTitle);
                    result.add(action.executeCommand(monitor, configuration));
                } finally {
                    monitor.done();
                }
            }
        };
        try {
            // Blocks until the job finishes. An error thrown inside execute arrives wrapped in
            // InvocationTargetException, and the original cause is rethrown so callers show the
            // real message.
            AbstractTrackingJob.executeInProgressMonitor(job);
        } catch (InvocationTargetException e) {
            if (e.getTargetException() != null) {
                throw e.getTargetException();
            }
        }
        return result.get(0);
    }

    private boolean loadContexts() {
        try {
            K8SContextInfo contexts = runKubectlCommand(UICoreMessages.k8s_load_contexts, K8SContextInfo::getContextInfo);
            String oldValue = contextCombo.getText();
            // On an editable combo, removeAll also clears the text, so the typed value is saved
            // above and restored below. The user's choice survives a reload even if that context
            // is missing from the new list.
            contextCombo.removeAll();
            for (String ctxName : contexts.getContexts()) {
                contextCombo.add(ctxName);
            }
            contextCombo.setText(oldValue);
            return true;
        } catch (Throwable e) {
            DBWorkbench.getPlatformUI().showError(UICoreMessages.k8s_contexts_error, null, GeneralUtils.makeExceptionStatus(e));
            return false;
        }
    }

    private boolean loadNamespaces() {
        try {
            // Uses the context and kubeconfig currently in the form, so changing the context and
            // reloading lists that context's namespaces.
            K8SNamespaceInfo namespaceInfo = runKubectlCommand(UICoreMessages.k8s_load_namespaces, K8SNamespaceInfo::getNamespaceInfo);
            String oldValue = namespaceCombo.getText();
            namespaceCombo.removeAll();
            for (String namespace : namespaceInfo.getNamespaces()) {
                namespaceCombo.add(namespace);
            }
            namespaceCombo.setText(oldValue);
            return true;
        } catch (Throwable e) {
            DBWorkbench.getPlatformUI().showError(UICoreMessages.k8s_namespaces_error, null, GeneralUtils.makeExceptionStatus(e));
            return false;
        }
    }

    private boolean browseNamespaceServices() {
        try {
            // Lists resources in the form's namespace and lets the user pick one.
            K8SServiceInfo services = runKubectlCommand(UICoreMessages.k8s_load_namespaces, K8SServiceInfo::geResourceInfo);
            K8SServiceListDialog dialog = new K8SServiceListDialog(resourceName.getShell(), services);
            if (dialog.open() == IDialogConstants.OK_ID) {
                if (dialog.getSelectedResource() != null) {
                    // Builds kubectl's type/name form from the picked resource. For example, a
                    // type titled "Service" and a selection "postgres" give "service/postgres".
                    resourceName.setText(dialog.getResourceType().getTitle().toLowerCase() + "/" + dialog.getSelectedResource());
                    // The port is filled only when the picked resource exposed one, so a zero or
                    // negative port leaves the user's port untouched.
                    if (dialog.getSelectedPort() > 0) {
                        remotePort.setText(String.valueOf(dialog.getSelectedPort()));
                    }
                }
            }
            return true;
        } catch (Throwable e) {
            DBWorkbench.getPlatformUI().showError(UICoreMessages.k8s_namespaces_error, null, GeneralUtils.makeExceptionStatus(e));
            return false;
        }
    }

    @Override
    public void saveSettings(DBWHandlerConfiguration configuration) {
        // Values are written as raw widget text, so an empty field is stored as an empty string,
        // not removed.
        configuration.setProperty("config", configPath.getText());
        configuration.setProperty("context", contextCombo.getText());
        configuration.setProperty("namespace", namespaceCombo.getText());
        configuration.setProperty("resource", resourceName.getText());
        configuration.setProperty("remotePort", remotePort.getText());
    }

    /**
     * Empty override: resetting leaves the form as it is.
     */
    @Override
    public void resetSettings(DBWHandlerConfiguration configuration) {

    }

    @Override
    public boolean isComplete() {
        // Only the resource is required. An empty port falls back to the default shown as the
        // field's placeholder.
        return !resourceName.getText().isEmpty();
    }

    /**
     * Proves the form works end to end by opening the tunnel and running "kubectl version" through
     * it. The result is shown in a dialog, and any failure is shown as an error.
     */
    private void testTunnelConnection() {
        if (CommonUtils.isEmpty(resourceName.getText())) {
            UIUtils.showMessageBox(
                resourceName.getShell(),
                UICoreMessages.k8s_missing_resource_title,
                UICoreMessages.k8s_missing_resource_message,
                SWT.ICON_ERROR);
            return;
        }

        DBWHandlerConfiguration configuration = new DBWHandlerConfiguration(savedConfiguration);
        configuration.setProperties(Collections.emptyMap());
        saveSettings(configuration);
        // Variables in the values are resolved against the connection when one is attached,
        // otherwise against system variables only, so values such as the kubeconfig path can
        // contain variables.
        DBPDataSourceContainer dataSource = configuration.getDataSource();
        if (dataSource != null) {
            configuration.resolveDynamicVariables(new DataSourceVariableResolver(dataSource, dataSource.getConnectionConfiguration()));
        } else {
            configuration.resolveDynamicVariables(SystemVariablesResolver.INSTANCE);
        }

        final String[] versionText = new String[1];
        AbstractTrackingJob job = new AbstractTrackingJob(UICoreMessages.k8s_test_connection) {
            // Held in a field so canceling can close a tunnel opened by execute on another thread.
            private K8STunnelImpl tunnel;

            @Override
            protected void execute(DBRProgressMonitor monitor) throws Throwable {
                // Two work units: one for opening the tunnel, one for the version check and close.
                monitor.beginTask(UICoreMessages.k8s_instantiate_tunnel, 2);
                tunnel = new K8STunnelImpl();
                DBPConnectionConfiguration connectionConfig = new DBPConnectionConfiguration();
                try {
                    monitor.subTask(UICoreMessages.k8s_initialize);
                    tunnel.initializeHandler(monitor, configuration, connectionConfig);
                    try {
                        monitor.worked(1);
                        versionText[0] = KubeCtrlExecutor.executeCommand(
                            monitor, configuration, false,
                            "version", "--output=yaml");
                    } finally {
                        monitor.subTask(UICoreMessages.k8s_close_tunnel);
                        tunnel.closeTunnel(monitor);
                    }
                    monitor.worked(1);
                } finally {
                    monitor.done();
                }
            }

            @Override
            protected void canceling() {
                super.canceling();
                if (tunnel != null) {
                    try {
                        tunnel.closeTunnel(new VoidProgressMonitor());
                    } catch (Exception e) {
                        log.debug("Error closing k8s tunnel");
                    }
                }
            }
        };
        try {
            AbstractTrackingJob.executeInProgressMonitor(job);
            // Reached only when the job completed, so versionText holds kubectl's YAML version
            // output.
            EditTextDialog dialog = new EditTextDialog(
                resourceName.getShell(),
                ModelMessages.dialog_connection_wizard_start_connection_monitor_success,
                versionText[0], true);
            dialog.setAutoSize(true);
            dialog.open();
        } catch (InvocationTargetException e) {
            if (e.getTargetException() != null) {
                DBWorkbench.getPlatformUI().showError(UIConnectionMessages.dialog_connection_wizard_start_dialog_error_title, null, GeneralUtils.makeExceptionStatus(e.getTargetException()));
            }
        }

    }

    /**
     * Lets the kubectl loaders be passed as method references, for example
     * K8SContextInfo::getContextInfo, while runKubectlCommand supplies the monitor and the
     * temporary configuration.
     */
    interface CommandExecutor<T> {
        T executeCommand(DBRProgressMonitor monitor, DBWHandlerConfiguration configuration) throws DBException;
    }
}
