// Stand-in for the host platform: the host's start. It makes the Display and the stand-in platform, registers the
// plug-in's services and opens the one part named on the command line.

import com.renritor.ee.runtime.core.DBeaverEnterprisePreferences;
import com.renritor.model.data.hints.ValueHintForeignKey;
import com.renritor.model.datasource.DataSourceDescriptorPro;
import com.renritor.model.datasource.parameters.DBPDatasourceExternalParameters;
import com.renritor.model.net.k8s.KubeCtrlExecutor;
import com.renritor.ui.UICoreWorkbenchInitializer;
import com.renritor.ui.app.config.ProductConfigSecurityPage;
import com.renritor.ui.connections.LocalCloudsConfigPage;
import com.renritor.ui.connections.k8s.K8STunnelConfiguratorUI;
import com.renritor.ui.connections.k8s.PrefPageKubernetes;
import com.renritor.ui.connections.proxy.AdvancedProxyConfiguratorUI;
import com.renritor.ui.internal.handlers.LicenseInfoDialogHandler;
import com.renritor.ui.internal.panel.ResultDetailsPanel;
import com.renritor.ui.internal.panel.SubCollectionsPanel;
import com.renritor.ui.internal.preferences.ConnectionEditorAdvanced;
import com.renritor.ui.internal.preferences.PrefPageProjectSecurity;
import com.renritor.ui.internal.preferences.PrefPageResultSetPresentationJSON;
import com.renritor.ui.internal.preferences.PrefPageTrustStore;
import com.renritor.ui.internal.preferences.secrets.SecretParametersProvidersPrefPage;
import com.renritor.ui.internal.preferences.security.SecureStoragePreferences;
import com.renritor.ui.internal.resultset.json.JSONPresentation;
import com.renritor.ui.internal.resultset.timeseries.TimeSeriesGraphPresentation;
import com.renritor.ui.internal.resultset.xml.XMLPresentation;
import com.renritor.ui.security.PasswordProviderUtils;
import com.renritor.ui.security.UIServiceSecurityConstants;
import com.renritor.ui.security.UIServiceSecurityImpl;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jkiss.dbeaver.ModelPreferences;
import org.jkiss.dbeaver.ext.csv.CSVTimeSeriesDataSource;
import org.jkiss.dbeaver.ext.docfile.DocumentFileDataSource;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.data.DBDAttributeBinding;
import org.jkiss.dbeaver.model.net.DBWHandlerConfiguration;
import org.jkiss.dbeaver.model.rcp.RCPProject;
import org.jkiss.dbeaver.model.struct.DBSDataContainer;
import org.jkiss.dbeaver.registry.DataSourceDescriptor;
import org.jkiss.dbeaver.registry.DataSourceRegistry;
import org.jkiss.dbeaver.registry.configurator.UIPropertyConfiguratorDescriptor;
import org.jkiss.dbeaver.registry.configurator.UIPropertyConfiguratorRegistry;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.runtime.license.LicenseService;
import org.jkiss.dbeaver.runtime.ui.UIServiceSecurity;
import org.jkiss.dbeaver.ui.IObjectPropertyConfigurator;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.app.config.pages.ProductConfigWizard;
import org.jkiss.dbeaver.ui.controls.resultset.AbstractPresentation;
import org.jkiss.dbeaver.ui.controls.resultset.ResultSetViewer;
import org.jkiss.dbeaver.ui.controls.resultset.panel.ResultSetPanelBase;
import org.jkiss.dbeaver.ui.dialogs.BaseDialog;
import org.jkiss.dbeaver.ui.editors.data.DatabaseDataEditor;
import org.jkiss.dbeaver.ui.editors.object.struct.EditDictionaryPage;
import org.jkiss.dbeaver.ui.workbench.WorkbenchUtils;
import org.jkiss.utils.CommonUtils;

public class HostExample {

    /**
     * The preference pages of the prefs part: id path ("parent/child"), label, page class (null: a group page of the
     * host).
     */
    private static final Object[][] PREFERENCE_PAGES = {
        {"org.jkiss.dbeaver.preferences.main.connections", "Connections", null},
        {"org.jkiss.dbeaver.preferences.main.connections/" + LocalCloudsConfigPage.PAGE_ID, "Local clouds", LocalCloudsConfigPage.class},
        {"org.jkiss.dbeaver.preferences.main.connections/" + PrefPageKubernetes.PAGE_ID, "Kubernetes", PrefPageKubernetes.class},
        {"org.jkiss.dbeaver.preferences.main.connections/" + SecretParametersProvidersPrefPage.PAGE_ID, "Secret managers", SecretParametersProvidersPrefPage.class},
        {PrefPageTrustStore.PAGE_ID, "Trust store", PrefPageTrustStore.class},
        {PrefPageResultSetPresentationJSON.PAGE_ID, "JSON presentation", PrefPageResultSetPresentationJSON.class},
        {"org.jkiss.dbeaver.preferences.editors", "Editors", null},
        {"org.jkiss.dbeaver.preferences.editors/com.renritor.ee.scmp.ui.preferencePages.page.schemaCompare", "Schema compare", null},
    };

    public static void main(String[] args) throws Exception {
        String part = args.length > 0 ? args[0] : "";
        Display display = Display.getDefault();
        DBWorkbench.registerService(UIServiceSecurity.class, new UIServiceSecurityImpl());
        DBWorkbench.registerService(LicenseService.class, new LicenseService());
        registerConfigurators();
        for (Object[] page : PREFERENCE_PAGES) {
            WorkbenchUtils.addPreferencePage((String) page[0], (String) page[1], (Class<?>) page[2]);
        }
        ModelPreferences.getPreferences().setDefault(KubeCtrlExecutor.PREF_KUBECTL_PATH, Path.of("stubs/k8s/kubectl").toAbsolutePath().toString());
        switch (part) {
            case "password" -> password();
            case "prefs" -> prefs();
            case "license" -> license();
            case "truststore" -> openPreferencePage(new PrefPageTrustStore(), "Trust store");
            case "secret-providers" -> openPreferencePage(new SecretParametersProvidersPrefPage(), "Secret providers");
            case "json" -> viewer(new DocumentFileDataSource(Path.of(args[1])), new JSONPresentation(), args[1], null);
            case "xml" -> viewer(new DocumentFileDataSource(Path.of(args[1])), new XMLPresentation(), args[1], null);
            case "json-prefs" -> openPreferencePage(new PrefPageResultSetPresentationJSON(), "JSON presentation");
            case "secure-storage" -> secureStorage();
            case "product-config" -> productConfig();
            case "timeseries" -> viewer(new CSVTimeSeriesDataSource(Path.of(args[1])), new TimeSeriesGraphPresentation(), args[1], null);
            case "details" -> panel(new ResultDetailsPanel(), args[1]);
            case "subcollections" -> panel(new SubCollectionsPanel(), args[1]);
            case "dictionary" -> dictionary(args[1]);
            case "project-security" -> projectSecurity();
            case "k8s-prefs" -> k8sPrefs();
            case "k8s-tunnel" -> k8sTunnel();
            case "proxy" -> proxy();
            case "connection-editor" -> connectionEditor();
            default -> {
                System.out.println("Usage: HostExample PART [FILE]; parts: password, prefs (-Dhost.permissions=a,b), license, truststore, secret-providers, json FILE, xml FILE, json-prefs, secure-storage, product-config, timeseries FILE.csv, details FILE, subcollections FILE, dictionary FILE, project-security, k8s-prefs, k8s-tunnel, proxy, connection-editor");
                System.exit(2);
            }
        }
        display.dispose();
    }

    private static void password() {
        UIServiceSecurity security = DBWorkbench.getService(UIServiceSecurity.class);
        String password = security.askForPassword("Enter password", "Password of the example", null, false);
        System.out.println(password == null ? "askForPassword: cancelled" : "askForPassword returned: " + password);
        String newPassword = security.askForNewPassword("New password", null);
        System.out.println(newPassword == null ? "askForNewPassword: cancelled" : "askForNewPassword returned: " + newPassword);
    }

    private static void prefs() {
        new UICoreWorkbenchInitializer().initializeWorkbenchWindow(null);
        new PreferenceDialog(null, WorkbenchUtils.getPreferenceManager()).open();
    }

    private static void license() throws Exception {
        new LicenseInfoDialogHandler().execute(new ExecutionEvent());
    }

    /**
     * Opens one preference page in a preference dialog.
     */
    private static void openPreferencePage(PreferencePage page, String title) {
        page.setTitle(title);
        PreferenceManager manager = new PreferenceManager();
        manager.addToRoot(new PreferenceNode("page", page));
        PreferenceDialog dialog = new PreferenceDialog(null, manager);
        // OK saves the platform store the page writes to
        dialog.setPreferenceStore(DBWorkbench.getPlatform().getPreferenceStore());
        dialog.open();
    }

    /**
     * The configurators the plug-in contributes, by class name: object type, then configurator.
     */
    private static void registerConfigurators() {
        UIPropertyConfiguratorRegistry registry = UIPropertyConfiguratorRegistry.getInstance();
        registry.addDescriptor(new UIPropertyConfiguratorDescriptor("com.renritor.model.vault.VaultParametersProviderConfiguration",
            "com.renritor.ui.security.vault.VaultParametersProviderConfigurator"));
        registry.addDescriptor(new UIPropertyConfiguratorDescriptor("com.renritor.model.cyberark.CyberArkParametersProviderConfiguration",
            "com.renritor.ui.security.cyberark.CyberArkParametersProviderConfigurator"));
        registry.addDescriptor(new UIPropertyConfiguratorDescriptor("com.renritor.model.data.hints.ValueHintForeignKey",
            "com.renritor.ui.resultset.hints.DictionaryConfigurator"));
    }

    /**
     * The result set viewer over a driver's data container, showing the file's rows in the presentation, with the
     * panel (if any) beside it.
     */
    private static void viewer(DBSDataContainer container, AbstractPresentation presentation, String file, ResultSetPanelBase panel) {
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        shell.setText(file);
        shell.setLayout(new FillLayout());
        ResultSetViewer viewer = new ResultSetViewer(shell, container, presentation);
        viewer.refreshData();
        if (panel != null) {
            viewer.showPanel(panel);
        }
        shell.setSize(panel == null ? 900 : 1100, 700);
        shell.open();
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
    }

    private static void secureStorage() {
        PasswordProviderUtils.initializePasswordProviders();
        Shell shell = new Shell(Display.getDefault());
        shell.setText("Secure storage");
        shell.setLayout(new GridLayout(1, false));
        SecureStoragePreferences preferences = new SecureStoragePreferences(shell, 560, false);
        Button ok = new Button(shell, SWT.PUSH);
        ok.setText("OK");
        ok.addListener(SWT.Selection, e -> {
            preferences.performOk();
            shell.close();
        });
        shell.pack();
        shell.open();
        while (!shell.isDisposed()) {
            if (!shell.getDisplay().readAndDispatch()) {
                shell.getDisplay().sleep();
            }
        }
        printSecuritySettings();
    }

    private static void productConfig() {
        PasswordProviderUtils.initializePasswordProviders();
        ProductConfigWizard wizard = new ProductConfigWizard(new ProductConfigSecurityPage());
        if (wizard.getPageCount() == 0) {
            System.out.println("No product configuration page applies to this application");
            return;
        }
        System.out.println(new WizardDialog(null, wizard).open() == WizardDialog.OK ? "Finished" : "Cancelled");
        printSecuritySettings();
    }

    private static void printSecuritySettings() {
        var selected = PasswordProviderUtils.loadPasswordProviderSettings().selectedProvider();
        System.out.println("Password provider: " + (selected == null ? "none" : selected.getId()));
        System.out.println("Credentials in secure storage: " + DBeaverEnterprisePreferences.useSecurePreferences());
    }

    /**
     * The viewer over the document file (JSON or XML presentation) with the panel beside it; data editors opened from
     * the panel show their collection in the JSON presentation.
     */
    private static void panel(ResultSetPanelBase panel, String file) {
        DatabaseDataEditor.setPresentationFactory(JSONPresentation::new);
        viewer(new DocumentFileDataSource(Path.of(file)), file.toLowerCase().endsWith(".xml") ? new XMLPresentation() : new JSONPresentation(), file, panel);
    }

    /**
     * The viewer over a JSON file, then the column dialog of its "document" column with the configurator registered
     * for a foreign key to the file's collection: OK stores the chosen description columns in the workspace.
     */
    private static void dictionary(String file) throws Exception {
        Shell shell = new Shell(Display.getDefault());
        shell.setText(file);
        shell.setLayout(new FillLayout());
        DocumentFileDataSource dataSource = new DocumentFileDataSource(Path.of(file));
        ResultSetViewer viewer = new ResultSetViewer(shell, dataSource, new JSONPresentation());
        viewer.refreshData();
        shell.setSize(900, 700);
        shell.open();
        ValueHintForeignKey hint = new ValueHintForeignKey(dataSource::getCollection);
        DBDAttributeBinding column = viewer.getModel().getAttributes().getFirst();
        IObjectPropertyConfigurator<ValueHintForeignKey, DBDAttributeBinding> configurator =
            UIPropertyConfiguratorRegistry.getInstance().getDescriptor(hint).createConfigurator();
        if (openConfigurator("Column " + column.getName() + ": dictionary", configurator, hint, column)) {
            System.out.println("Description columns: " + DBWorkbench.getPlatform().getPreferenceStore()
                .getString(EditDictionaryPage.getDescriptionColumnsKey(dataSource.getCollection())));
        }
        shell.dispose();
    }

    private static void projectSecurity() {
        DBPProject project = DBWorkbench.getPlatform().getWorkspace().getProjects().getFirst();
        // Loading the data sources asks for the project password when one is set; a reset chosen there runs next
        DataSourceRegistry registry = (DataSourceRegistry) project.getDataSourceRegistry();
        while (Display.getCurrent().readAndDispatch()) {
            // run pending UI work
        }
        if (registry.getLastError() == null && registry.getDataSources().isEmpty()) {
            DataSourceDescriptor dataSource = new DataSourceDescriptor(registry, "local-db", "Local database");
            dataSource.getConnectionConfiguration().setUserName("app");
            dataSource.getConnectionConfiguration().setUserPassword("app-secret");
            registry.addDataSource(dataSource);
            registry.flushConfig();
        }
        System.out.println(registry.getLastError() == null ? "Project opened" : "Project not loaded: " + registry.getLastError().getMessage());
        for (DataSourceDescriptor dataSource : registry.getDataSources()) {
            System.out.println("Data source '" + dataSource.getName() + "': user " + dataSource.getConnectionConfiguration().getUserName()
                + ", password " + dataSource.getConnectionConfiguration().getUserPassword());
        }
        PrefPageProjectSecurity page = new PrefPageProjectSecurity();
        page.setTitle("Security");
        page.setElement(((RCPProject) project).getEclipseProject());
        PreferenceManager manager = new PreferenceManager();
        manager.addToRoot(new PreferenceNode(UIServiceSecurityConstants.PROJECT_SECURITY_PREF_PAGE_ID, page));
        PreferenceDialog dialog = new PreferenceDialog(null, manager);
        dialog.create();
        dialog.getShell().setText("Properties for " + project.getName());
        dialog.open();
        System.out.println("useProjectPassword=" + project.getProjectProperty("useProjectPassword")
            + ", secureProject=" + project.getProjectProperty("secureProject"));
    }

    private static void k8sPrefs() {
        UIUtils.showPreferencesFor(null, null, PrefPageKubernetes.PAGE_ID);
        System.out.println("kubectlPath: " + ModelPreferences.getPreferences().getString(KubeCtrlExecutor.PREF_KUBECTL_PATH));
    }

    private static void k8sTunnel() throws IOException {
        configureHandler("k8s-tunnel", new K8STunnelConfiguratorUI(),
            Map.of("config", Path.of("stubs/k8s/kubeconfig").toAbsolutePath().toString(), "context", "local"));
    }

    private static void proxy() throws IOException {
        configureHandler("proxy", new AdvancedProxyConfiguratorUI(), Map.of());
    }

    /**
     * Opens the configurator for the handler configuration kept in the workspace (or the first values); OK saves it
     * (all but the password) and prints it. The handler belongs to an example data source at localhost:5432.
     */
    private static void configureHandler(String id, IObjectPropertyConfigurator<Object, DBWHandlerConfiguration> configurator,
                                         Map<String, String> firstValues) throws IOException {
        Path file = DBWorkbench.getPlatform().getWorkspace().getMetadataFolder().resolve(id + ".properties");
        Properties stored = new Properties();
        if (Files.exists(file)) {
            try (Reader reader = Files.newBufferedReader(file)) {
                stored.load(reader);
            }
        } else {
            stored.putAll(firstValues);
        }
        DataSourceDescriptor dataSource = new DataSourceDescriptor(null, "example-db", "Example database");
        dataSource.getConnectionConfiguration().setHostName("localhost");
        dataSource.getConnectionConfiguration().setHostPort("5432");
        DBWHandlerConfiguration configuration = new DBWHandlerConfiguration(id, dataSource);
        stored.forEach((name, value) -> configuration.setProperty((String) name, value));
        configuration.setUserName((String) configuration.getProperties().remove("@user"));
        if (openConfigurator(id, configurator, null, configuration)) {
            Properties saved = new Properties();
            configuration.getProperties().forEach((name, value) -> saved.setProperty(name, String.valueOf(value)));
            saved.setProperty("@user", CommonUtils.notEmpty(configuration.getUserName()));
            try (Writer writer = Files.newBufferedWriter(file)) {
                saved.store(writer, id);
            }
            System.out.println(id + " saved: " + configuration.getProperties() + ", user: " + configuration.getUserName()
                + ", password: " + (CommonUtils.isEmpty(configuration.getPassword()) ? "empty" : "set (not saved)"));
        }
    }

    /**
     * The secret section of the connection editor for the data source "secret-db" of the workspace's first project
     * (made on first use); OK saves the data source with its project and prints its external parameters.
     */
    private static void connectionEditor() {
        DataSourceRegistry registry = (DataSourceRegistry) DBWorkbench.getPlatform().getWorkspace().getProjects().getFirst().getDataSourceRegistry();
        DataSourceDescriptorPro dataSource = (DataSourceDescriptorPro) registry.getDataSources().stream()
            .filter(DataSourceDescriptorPro.class::isInstance).findFirst().orElse(null);
        if (dataSource == null) {
            dataSource = new DataSourceDescriptorPro(registry, "secret-db", "Database with secrets");
            registry.addDataSource(dataSource);
        }
        if (openConfigurator("Connection '" + dataSource.getName() + "'", new ConnectionEditorAdvanced(), dataSource, dataSource)) {
            registry.flushConfig();
            DBPDatasourceExternalParameters params = dataSource.getExternalParametersConfig();
            System.out.println("Saved '" + dataSource.getName() + "': " + (params == null ? "no external parameters"
                : "configuration " + params.getConfigurationId() + ", secret " + params.getSecretName()));
        }
    }

    /**
     * The configurator in a dialog over the settings it loads; OK, enabled while it is complete, saves them.
     */
    private static <O, S> boolean openConfigurator(String title, IObjectPropertyConfigurator<O, S> configurator, O object, S settings) {
        BaseDialog dialog = new BaseDialog(null, title, null) {
            @Override
            protected Composite createDialogArea(Composite parent) {
                Composite area = super.createDialogArea(parent);
                configurator.createControl(area, object, () -> enableButton(OK, configurator.isComplete()));
                configurator.loadSettings(settings);
                return area;
            }

            @Override
            protected void okPressed() {
                configurator.saveSettings(settings);
                super.okPressed();
            }
        };
        return dialog.open() == IDialogConstants.OK_ID;
    }
}
