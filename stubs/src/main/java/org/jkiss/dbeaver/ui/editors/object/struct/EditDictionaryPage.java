// Stand-in for the host platform: the dictionary page of an entity: which of its columns describe a row that another
// entity refers to. The chosen columns are kept in the platform's preferences.
package org.jkiss.dbeaver.ui.editors.object.struct;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.preferences.DBPPreferenceStore;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSEntity;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.utils.PrefUtils;

public class EditDictionaryPage extends WizardPage {

    private final DBSEntity entity;
    private Table columnsTable;

    public EditDictionaryPage(DBSEntity entity) {
        super("dictionary", "Dictionary " + entity.getName(), null);
        this.entity = entity;
    }

    /**
     * The key of the entity's description columns in the platform's preferences.
     */
    public static String getDescriptionColumnsKey(DBSEntity entity) {
        return "dictionary.description-columns." + entity.getDataSource().getName() + "/" + entity.getName();
    }

    @Override
    public void createControl(Composite parent) {
        Composite composite = UIUtils.createComposite(parent, 1);
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));
        UIUtils.createControlLabel(composite, "Description columns of " + entity.getName());
        columnsTable = new Table(composite, SWT.BORDER | SWT.CHECK);
        columnsTable.setLayoutData(new GridData(GridData.FILL_BOTH));
        List<String> chosen = Arrays.asList(getPreferenceStore().getString(getDescriptionColumnsKey(entity)).split(","));
        try {
            for (String name : entity.getAttributeNames(new VoidProgressMonitor())) {
                TableItem item = new TableItem(columnsTable, SWT.NONE);
                item.setText(name);
                item.setChecked(chosen.contains(name));
            }
        } catch (DBException e) {
            setErrorMessage(e.getMessage());
        }
        setControl(composite);
    }

    public boolean performFinish() {
        List<String> chosen = Arrays.stream(columnsTable.getItems()).filter(TableItem::getChecked).map(TableItem::getText).toList();
        getPreferenceStore().setValue(getDescriptionColumnsKey(entity), String.join(",", chosen));
        PrefUtils.savePreferenceStore(getPreferenceStore());
        return true;
    }

    private static DBPPreferenceStore getPreferenceStore() {
        return DBWorkbench.getPlatform().getPreferenceStore();
    }
}
