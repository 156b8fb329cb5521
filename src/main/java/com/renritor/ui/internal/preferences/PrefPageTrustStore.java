/*
 * A preference page that chooses which registered keystore acts as the trust store, lists its
 * certificates in a read-only table, and imports or deletes certificates when that keystore's
 * descriptor allows changes. activeKeyStoreId and activeKeystore are shared by every listener: a
 * radio click or loadPreferences sets the id, and populateTable loads the matching keystore from
 * LocalTrustStoreController and refreshes the table. loadPreferences is called last in
 * createPreferenceContent, because it needs every widget to exist. performOk writes the chosen id
 * and the extended-certificates flag to the global preference store, and offers a restart when the
 * id differs from the one recorded at the first load.
 */
package com.renritor.ui.internal.preferences;

import com.renritor.model.security.truststore.CertDescriptor;
import com.renritor.model.security.truststore.LocalTrustStoreController;
import com.renritor.model.security.truststore.keystore.KeyStoreDescriptor;
import com.renritor.model.security.truststore.keystore.KeyStoreRegistry;
import com.renritor.ui.internal.UICoreMessages;
import com.renritor.ui.internal.dialogs.ImportCertificateDialog;

import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.internal.WorkbenchMessages;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.preferences.DBPPreferenceStore;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.controls.CustomCheckboxCellEditor;
import org.jkiss.dbeaver.ui.controls.ListContentProvider;
import org.jkiss.dbeaver.ui.controls.ViewerColumnController;
import org.jkiss.dbeaver.ui.dialogs.EditTextDialog;
import org.jkiss.dbeaver.ui.preferences.AbstractPrefPage;
import org.jkiss.dbeaver.utils.GeneralUtils;
import org.jkiss.utils.CommonUtils;

/**
 * Preference page for KeyStore settings
 */
public class PrefPageTrustStore extends AbstractPrefPage implements IWorkbenchPreferencePage, IWorkbenchPropertyPage
{
    private static final Log log = Log.getLog(PrefPageTrustStore.class);

    public static final String PAGE_ID = "org.jkiss.dbeaver.preferences.main.truststore";  //$NON-NLS-1$

    /**
     * Assigned from the viewer once it is built, and used when columns are packed.
     */
    public Table table;
    private TableViewer tableViewer;

    private Button viewButton;
    private Button importButton;
    private Button deleteButton;

    /**
     * Replaced in populateTable from the controller. If loading throws, the error is logged and
     * the previous keystore stays here, so import, delete and the table all act on whatever this
     * field holds.
     */
    private KeyStore activeKeystore = null;

    private final List<Button> trustStoreButtons = new ArrayList<>(); // contains all radio buttons, each related to a specific KeyStore
    private Button loadExtendedCertsCheck;

    /**
     * Set by loadPreferences and by the radio listener; it is written to preferences only in
     * performOk.
     */
    private String activeKeyStoreId = null;

    /**
     * A static field, so it keeps the id seen by the first loadPreferences run in this class's
     * lifetime; later openings of the page compare against that first id, not against the id shown
     * when they opened.
     */
    private static String initialTrustStoreId = null;

    private static final SimpleDateFormat ISO_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

    @Override
    public void init(IWorkbench workbench) {
        // Do nothing
    }

    @Override
    protected Control createPreferenceContent(Composite parent) {
        // Hides the Restore Defaults and Apply buttons, so only OK commits the choices through
        // performOk. It must run while the content is being created, before the page builds its
        // buttons.
        super.noDefaultAndApplyButton();

        Composite composite = UIUtils.createComposite(parent, 1);

        Composite buttonComposite = UIUtils.createComposite(composite, 3);
        // Switching the radio reloads the keystore and table at once. The chosen id is written to
        // preferences only in performOk. The button being deselected gets the event too, and is
        // passed over.
        SelectionListener typeSwitcher = SelectionListener.widgetSelectedAdapter(e -> {
            if (!((Button) e.widget).getSelection()) {
                return;
            }
            // The radio's data is the descriptor id passed to createRadioButton below.
            activeKeyStoreId = (String) e.widget.getData();
            populateTable();
        });
        // One radio button is created per supported keystore, in the order the registry returns
        // them.
        List<KeyStoreDescriptor> keyStoreDescriptors = KeyStoreRegistry.getInstance().getSupportedKeyStores();
        for (KeyStoreDescriptor keyStoreDescriptor : keyStoreDescriptors) {
            Button button = UIUtils.createRadioButton(buttonComposite, keyStoreDescriptor.getLabel(), keyStoreDescriptor.getId(), typeSwitcher);
            button.setToolTipText(keyStoreDescriptor.getDescription());
            trustStoreButtons.add(button);
        }
        // Its state comes from preferences in loadPreferences and is only saved in performOk;
        // ticking it does nothing else on the page.
        loadExtendedCertsCheck = UIUtils.createCheckbox(buttonComposite, "Load extended cloud certificates", "Automatically load extended cloud and database certificates (e.g. global CA for AWS S3)", false, 3);

        composite.setLayoutData(new GridData(GridData.FILL_BOTH));

        tableViewer = new TableViewer(composite, SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
        GridData gd = new GridData(GridData.FILL_BOTH);
        gd.heightHint = 300;
        gd.widthHint = 500;
        tableViewer.getTable().setLayoutData(gd);

        table = tableViewer.getTable();

        tableViewer.setContentProvider(new ListContentProvider());
        table.setHeaderVisible(true);

        ViewerColumnController<Object, Object> columnsController = new ViewerColumnController<>("PrefPageTrustStore", tableViewer);
        // Validity is the only boolean column, so it is drawn as a checkbox; the other columns
        // show the getter's result as text.
        createCertificateTableColumn(columnsController, UICoreMessages.pref_page_trust_table_validity,
            "", CertDescriptor::isValid, true, SWT.LEFT);
        createCertificateTableColumn(columnsController, UICoreMessages.pref_page_trust_table_entry,
            "", cert -> cert.getCertificate().getSubjectX500Principal().toString(), false, SWT.LEFT);
        createCertificateTableColumn(columnsController, "Alias",
            "", CertDescriptor::getAlias, false, SWT.LEFT);
        createCertificateTableColumn(columnsController, UICoreMessages.pref_page_trust_table_type,
            "", CertDescriptor::getType, false, SWT.LEFT);
        createCertificateTableColumn(columnsController, UICoreMessages.pref_page_trust_table_key_size,
            "", CertDescriptor::getKeySize, false, SWT.CENTER);
        // Both date columns share the one static format, so expiry and last-modified dates look
        // the same.
        createCertificateTableColumn(columnsController, UICoreMessages.pref_page_trust_table_expiry,
            "", certDescriptor -> ISO_DATE_FORMAT.format(certDescriptor.getExpiryDate()), false, SWT.LEFT);
        createCertificateTableColumn(columnsController, UICoreMessages.pref_page_trust_table_last_modified,
            "", certDescriptor -> ISO_DATE_FORMAT.format(certDescriptor.getLastModifiedDate()), false, SWT.LEFT);

        // The instanceof check skips a double-click that leaves nothing selected.
        tableViewer.addDoubleClickListener(event -> {
            Object selCert = ((IStructuredSelection) event.getSelection()).getFirstElement();
            if (selCert instanceof CertDescriptor) {
                showCertificateInfo((CertDescriptor) selCert);
            }
        });


        Composite bottomButtonComposite = new Composite(composite, SWT.RIGHT);
        GridLayout gl = new GridLayout(3, false);
        gl.marginWidth = 0;
        gl.marginHeight = 0;
        bottomButtonComposite.setLayout(gl);
        // Acts on the first selected row; the button is enabled only while the selection is
        // non-empty.
        viewButton = UIUtils.createDialogButton(bottomButtonComposite, "View",
            SelectionListener.widgetSelectedAdapter(e -> showCertificateInfo((CertDescriptor) tableViewer.getStructuredSelection().getFirstElement())));
        importButton = UIUtils.createDialogButton(bottomButtonComposite, UICoreMessages.pref_page_trust_button_import,
            SelectionListener.widgetSelectedAdapter(e -> {
                ImportCertificateDialog importCertificateDialog = new ImportCertificateDialog(getShell());
                // The dialog gives a certificate file path and an alias; the controller adds the
                // certificates to the active keystore and returns those it added.
                if (importCertificateDialog.open() == IDialogConstants.OK_ID) {
                    String certificate = importCertificateDialog.getCertificate();
                    String alias = importCertificateDialog.getAlias();
                    try {
                        Collection<X509Certificate> certs = LocalTrustStoreController.INSTANCE.addCertificates(activeKeyStoreId, activeKeystore, alias, Path.of(certificate));
                        for (X509Certificate cert : certs) {
                            // Each call reloads the whole table and selects one certificate, so
                            // after importing a file with three certificates, only the third is
                            // left selected.
                            updateTableContents(cert);
                        }
                    } catch (DBException ex) {
                        // A failed import is only logged, and the table is not reloaded.
                        log.error("Error importing the certificate", ex);
                    }
                }
            })
        );
        deleteButton = UIUtils.createDialogButton(bottomButtonComposite, WorkbenchMessages.Workbench_delete,
            SelectionListener.widgetSelectedAdapter(e -> {
                // Only the first selected certificate is removed, and only after the user
                // confirms.
                IStructuredSelection selection = tableViewer.getStructuredSelection();
                Object selectedObject = selection.getFirstElement();
                if (selectedObject instanceof CertDescriptor) {
                    boolean confirmation = UIUtils.confirmAction(
                        getShell(),
                        UICoreMessages.pref_page_trust_dialog_confirm_delete_title,
                        UICoreMessages.pref_page_trust_dialog_confirm_delete_message
                    );
                    if (confirmation) {
                        CertDescriptor descriptor = (CertDescriptor) selectedObject;
                        try {
                            LocalTrustStoreController.INSTANCE.removeCertificate(activeKeyStoreId, activeKeystore, descriptor.getAlias());
                        } catch (DBException ex) {
                            log.error("Error while removing certificate", ex);
                        }
                        // The table is reloaded even when removal fails, so it shows what the
                        // keystore actually holds.
                        updateTableContents();
                    }
                }
            })
        );

        tableViewer.addSelectionChangedListener(event -> viewButton.setEnabled(!event.getSelection().isEmpty()));

        // Runs after every column has been added to the controller, so all seven columns are built
        // together.
        columnsController.createColumns(false);

        // Must come last: it calls populateTable, which uses the buttons, the check and the table
        // built above.
        loadPreferences();

        return parent;
    }

    private void showCertificateInfo(CertDescriptor selCert) {
        // Shows the certificate's own toString text.
        EditTextDialog dialog = new EditTextDialog(getShell(), "Certificate information",
            selCert.getCertificate().toString(), true);
        dialog.setAutoSize(true);
        dialog.open();
    }

    private void populateTable() {
        // Runs first and throws for an unknown id, so no keystore load is tried for an id the
        // registry does not know.
        updateButtons(activeKeyStoreId);
        try {
            activeKeystore = LocalTrustStoreController.INSTANCE.getTrustStoreInstance(activeKeyStoreId);
        } catch (DBException ex) {
            log.error("Error populating table", ex);
        }
        updateTableContents();
        // Packed later on the UI thread, so widths are measured after the new rows are in place.
        UIUtils.asyncExec(() -> UIUtils.packColumns(table, true));
    }

    private void updateButtons(String keyStoreId) {
        KeyStoreDescriptor keyStoreDescriptor = KeyStoreRegistry.getInstance().getKeyStoreById(keyStoreId);
        if (keyStoreDescriptor == null) {
            throw new RuntimeException("KeyStoreDescriptor not found for id: " + keyStoreId);
        }
        tableViewer.getTable().setEnabled(true);
        tableViewer.getControl().redraw();
        // Import and delete are enabled only for keystores whose descriptor is modifiable, for
        // example disabled for a read-only one.
        deleteButton.setEnabled(keyStoreDescriptor.isModifiable());
        importButton.setEnabled(keyStoreDescriptor.isModifiable());
        // Disabled until the user selects a row in the reloaded table.
        viewButton.setEnabled(false);
        UIUtils.setControlVisible(loadExtendedCertsCheck, true);
        // Lays out two levels up so that the check's visibility change takes effect in the page
        // layout.
        loadExtendedCertsCheck.getParent().getParent().layout(true, true);
    }

    private void createCertificateTableColumn(ViewerColumnController<?, ?> columnController, String name, String description, Function<CertDescriptor, Object> getter, boolean isBooleanColumn, int style) {
        // canEdit always returns false, so no cell ever opens an editor; this support only
        // supplies each column's value through the getter.
        EditingSupport editingSupport = new EditingSupport(tableViewer) {
            @Override
            @SuppressWarnings("unchecked")
            protected CellEditor getCellEditor(Object element) {
                if (isBooleanColumn) {
                    return new CustomCheckboxCellEditor(tableViewer.getTable());
                } else {
                    return new TextCellEditor(tableViewer.getTable());
                }
            }

            @Override
            protected boolean canEdit(Object element) {
                return false;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected Object getValue(Object element) {
                return getter.apply((CertDescriptor) element);
            }

            @Override
            protected void setValue(Object element, Object value) {
                // value can't be modified here
            }
        };
        // Text columns turn the getter's result into a string with CommonUtils.toString. The
        // boolean column casts the result to Boolean, so its getter must return a boolean.
        if (!isBooleanColumn) {
            columnController.addColumn(
                name,
                description,
                style,
                true,
                true,
                (Function<Object, String>) o -> CommonUtils.toString(getter.apply((CertDescriptor) o)),
                editingSupport);
        } else {
            columnController.addBooleanColumn(
                name,
                description,
                style,
                true,
                true,
                (Function<Object, Boolean>) o -> (Boolean) getter.apply((CertDescriptor) o),
                editingSupport);
        }
    }

    private void updateTableContents() {
        updateTableContents(null);
    }

    private void updateTableContents(X509Certificate selCert) {
        List<CertDescriptor> certs = new ArrayList<>();
        try {
            // If reading fails, the error is logged and the empty list created above is shown
            // instead.
            certs = LocalTrustStoreController.INSTANCE.getCertificates(activeKeystore);
        } catch (DBException e) {
            log.error(e);
        }
        tableViewer.setInput(certs);
        if (selCert != null) {
            for (CertDescriptor cert : certs) {
                // Rows are matched with X509Certificate.equals. Each match replaces the selection,
                // so the last matching row is the one left selected and revealed.
                if (cert.getCertificate().equals(selCert)) {
                    tableViewer.setSelection(new StructuredSelection(cert));
                    tableViewer.reveal(cert);
                }
            }
        }
    }

    @Override
    public IAdaptable getElement() {
        // The page is not bound to any element, so null is returned and setElement ignores its
        // argument.
        return null;
    }

    @Override
    public void setElement(IAdaptable element) {
        // Do nothing
    }

    @Override
    protected void performDefaults() {
        DBPPreferenceStore preferences = DBWorkbench.getPlatform().getPreferenceStore();
        // Resets only the stored trust-store id in the global store; the extended-certificates
        // flag and the widgets are left as they are.
        preferences.setToDefault("security.truststore.id");
    }

    protected void loadPreferences() {
        DBPPreferenceStore preferences = DBWorkbench.getPlatform().getPreferenceStore();
        // The controller resolves the id from the store; the equals call below needs that id to be
        // non-null.
        activeKeyStoreId = LocalTrustStoreController.INSTANCE.resolveKeyStoreIdFromPreferenceStore(preferences);
        for (Button trustStoreButton : trustStoreButtons) {
            if (activeKeyStoreId.equals(trustStoreButton.getData())) {
                // setSelection sends no selection event, so typeSwitcher does not run here;
                // populateTable is called explicitly at the end instead.
                trustStoreButton.setSelection(true);
            }
        }
        loadExtendedCertsCheck.setSelection(preferences.getBoolean("security.truststore.load.extended.ca"));
        if (initialTrustStoreId == null) {
            // Recorded only when no id has been kept yet, which makes it the baseline for the
            // restart prompt in performOk.
            initialTrustStoreId = activeKeyStoreId;
        }
        populateTable();
    }

    @Override
    public boolean performOk() {
        DBPPreferenceStore preferences = DBWorkbench.getPlatform().getPreferenceStore();
        preferences.setValue("security.truststore.id", activeKeyStoreId);
        preferences.setValue("security.truststore.load.extended.ca", loadExtendedCertsCheck.getSelection());
        // Because of the && the prompt appears only when the ids differ. For example, if the first
        // id was A and the user picks B, B is written and a restart is offered; picking A again
        // writes A with no prompt. Both values are written whether or not the restart is accepted.
        if (!initialTrustStoreId.equals(activeKeyStoreId) && UIUtils.confirmAction(
            getShell(),
            NLS.bind(UICoreMessages.pref_page_trust_dialog_restart_title, GeneralUtils.getProductName()),
            NLS.bind(UICoreMessages.pref_page_trust_dialog_restart_message, GeneralUtils.getProductName()))
        ) {
            restartWorkbenchOnPrefChange();
        }
        return super.performOk();
    }
}
