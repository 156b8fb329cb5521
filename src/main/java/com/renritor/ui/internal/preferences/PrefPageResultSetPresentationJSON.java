/*
 * A preferences page for three limits on how JSON appears in result sets: the most members an
 * object may have, the most elements an array may have, and the deepest nesting allowed. Each
 * limit is a checkbox paired with a spinner, and a stored value of 0 or less means the limit is
 * off. loadPreferences turns the stored ints into checkbox, enabled and spinner states, and
 * savePreferences turns them back into ints. Listeners keep each spinner enabled only while its
 * checkbox is ticked. The page can edit a data source's own store as well as the global one, so
 * hasDataSourceSpecificOptions reports whether a data source has any of the three keys set.
 */
package com.renritor.ui.internal.preferences;

import com.renritor.ui.DBeaverEnterpriseUIPreferences;
import com.renritor.ui.internal.UICoreMessages;

import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Spinner;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.preferences.DBPPreferenceStore;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.preferences.TargetPrefPage;
import org.jkiss.dbeaver.utils.PrefUtils;

public class PrefPageResultSetPresentationJSON extends TargetPrefPage
{
    /**
     * Returned by getPropertyPageID, so the page is found under the same id whether it is opened
     * as a preference page or as a property page.
     */
    public static final String PAGE_ID = "org.jkiss.dbeaver.preferences.main.resultset.json"; //$NON-NLS-1$

    /**
     * The widgets come in pairs: the checkbox says whether a limit is on, and its spinner holds
     * the limit.
     */
    private Button collapseObjectsCheckbox;
    private Spinner collapseObjectsSpinner;
    private Button collapseArraysCheckbox;
    private Spinner collapseArraysSpinner;
    private Button collapseNestedElementsCheckbox;
    private Spinner collapseNestedElementsSpinner;

    @Override
    protected Control createPreferenceContent(Composite parent) {
        Composite composite = UIUtils.createPlaceholder(parent, 2, 5);

        // General settings
        {
            Composite general = UIUtils.createTitledComposite(
                composite,
                UICoreMessages.pref_page_resultset_presentation_json_group,
                2,
                2);
            // Each checkbox is created unticked and is followed by its spinner, so each limit sits
            // on one row of the two-column group; the real state is set later in loadPreferences.
            collapseObjectsCheckbox = UIUtils.createCheckbox(
                general,
                UICoreMessages.pref_page_resultset_presentation_json_collapse_objects_label,
                UICoreMessages.pref_page_resultset_presentation_json_collapse_objects_tip,
                false,
                1);
            // The spinner starts at 200 and cannot go below 1, so a ticked limit never saves as 0,
            // which would read back as switched off.
            collapseObjectsSpinner = UIUtils.createSpinner(
                general,
                null,
                200,
                1,
                Integer.MAX_VALUE);

            collapseArraysCheckbox = UIUtils.createCheckbox(
                general,
                UICoreMessages.pref_page_resultset_presentation_json_collapse_arrays_label,
                UICoreMessages.pref_page_resultset_presentation_json_collapse_arrays_tip,
                false,
                1);
            collapseArraysSpinner = UIUtils.createSpinner(
                general,
                null,
                200,
                1,
                Integer.MAX_VALUE);

            collapseNestedElementsCheckbox = UIUtils.createCheckbox(
                general,
                UICoreMessages.pref_page_resultset_presentation_json_collapse_nested_objects_label,
                UICoreMessages.pref_page_resultset_presentation_json_collapse_nested_objects_tip,
                false,
                0);
            // Nesting depth starts at 4, not 200, and uses the same 4 as its fallback in
            // loadPreferences.
            collapseNestedElementsSpinner = UIUtils.createSpinner(
                general,
                null,
                4,
                1,
                Integer.MAX_VALUE);
        }

        // These listeners react only to the user's clicks, because SWT's setSelection sends no
        // selection event; this is why loadPreferences sets each spinner's enabled state itself.
        collapseObjectsCheckbox.addSelectionListener(SelectionListener.widgetSelectedAdapter(e ->
            collapseObjectsSpinner.setEnabled(collapseObjectsCheckbox.getSelection())
        ));
        collapseArraysCheckbox.addSelectionListener(SelectionListener.widgetSelectedAdapter(e ->
            collapseArraysSpinner.setEnabled(collapseArraysCheckbox.getSelection())
        ));
        collapseNestedElementsCheckbox.addSelectionListener(SelectionListener.widgetSelectedAdapter(e ->
            collapseNestedElementsSpinner.setEnabled(collapseNestedElementsCheckbox.getSelection())
        ));

        return composite;
    }

    @Override
    protected void loadPreferences(DBPPreferenceStore store) {
        int maxObjectMembers = store.getInt(DBeaverEnterpriseUIPreferences.RESULT_SET_PRESENTATION_JSON_MAX_OBJECT_MEMBERS);
        int maxArrayElements = store.getInt(DBeaverEnterpriseUIPreferences.RESULT_SET_PRESENTATION_JSON_MAX_ARRAY_ELEMENTS);
        int maxElementNesting = store.getInt(DBeaverEnterpriseUIPreferences.RESULT_SET_PRESENTATION_JSON_MAX_ELEMENT_NESTING);

        // A stored 50 gives a ticked box and an enabled spinner showing 50. A stored 0 (or a
        // negative value) gives an unticked box and a disabled spinner showing 200, so ticking the
        // box again starts from a usable number.
        collapseObjectsCheckbox.setSelection(maxObjectMembers > 0);
        collapseObjectsSpinner.setEnabled(maxObjectMembers > 0);
        collapseObjectsSpinner.setSelection(maxObjectMembers > 0 ? maxObjectMembers : 200);

        collapseArraysCheckbox.setSelection(maxArrayElements > 0);
        collapseArraysSpinner.setEnabled(maxArrayElements > 0);
        collapseArraysSpinner.setSelection(maxArrayElements > 0 ? maxArrayElements : 200);

        collapseNestedElementsCheckbox.setSelection(maxElementNesting > 0);
        collapseNestedElementsSpinner.setEnabled(maxElementNesting > 0);
        // The fallback here is 4, matching the nesting spinner's starting value.
        collapseNestedElementsSpinner.setSelection(maxElementNesting > 0 ? maxElementNesting : 4);
    }

    @Override
    protected void savePreferences(DBPPreferenceStore store) {
        // An unticked limit is written as 0, so neither the store's default nor the global value
        // of a data source's store turns it on again.
        if (collapseObjectsCheckbox.getSelection()) {
            // Because the spinner's minimum is 1, a ticked limit always writes a value of 1 or
            // more.
            store.setValue(DBeaverEnterpriseUIPreferences.RESULT_SET_PRESENTATION_JSON_MAX_OBJECT_MEMBERS, collapseObjectsSpinner.getSelection());
        } else {
            store.setValue(DBeaverEnterpriseUIPreferences.RESULT_SET_PRESENTATION_JSON_MAX_OBJECT_MEMBERS, 0);
        }

        if (collapseArraysCheckbox.getSelection()) {
            store.setValue(DBeaverEnterpriseUIPreferences.RESULT_SET_PRESENTATION_JSON_MAX_ARRAY_ELEMENTS, collapseArraysSpinner.getSelection());
        } else {
            store.setValue(DBeaverEnterpriseUIPreferences.RESULT_SET_PRESENTATION_JSON_MAX_ARRAY_ELEMENTS, 0);
        }

        if (collapseNestedElementsCheckbox.getSelection()) {
            store.setValue(DBeaverEnterpriseUIPreferences.RESULT_SET_PRESENTATION_JSON_MAX_ELEMENT_NESTING, collapseNestedElementsSpinner.getSelection());
        } else {
            store.setValue(DBeaverEnterpriseUIPreferences.RESULT_SET_PRESENTATION_JSON_MAX_ELEMENT_NESTING, 0);
        }

        // The store is persisted once, after all three keys have been written.
        PrefUtils.savePreferenceStore(store);
    }

    @Override
    protected void clearPreferences(DBPPreferenceStore store) {
        // The keys go back to their defaults rather than to 0, so the store's defaults apply
        // again.
        store.setToDefault(DBeaverEnterpriseUIPreferences.RESULT_SET_PRESENTATION_JSON_MAX_OBJECT_MEMBERS);
        store.setToDefault(DBeaverEnterpriseUIPreferences.RESULT_SET_PRESENTATION_JSON_MAX_ARRAY_ELEMENTS);
        store.setToDefault(DBeaverEnterpriseUIPreferences.RESULT_SET_PRESENTATION_JSON_MAX_ELEMENT_NESTING);
    }

    @Override
    protected void performDefaults() {
        // The order matters: the keys are cleared first, so loadPreferences then shows the default
        // values instead of the values just edited.
        DBPPreferenceStore store = getTargetPreferenceStore();
        clearPreferences(store);
        loadPreferences(store);
        super.performDefaults();
    }

    @Override
    protected boolean hasDataSourceSpecificOptions(DBPDataSourceContainer dataSourceDescriptor) {
        DBPPreferenceStore store = dataSourceDescriptor.getPreferenceStore();
        // True if the data source's store holds any one of the three keys, even if the other two
        // are absent.
        return store.contains(DBeaverEnterpriseUIPreferences.RESULT_SET_PRESENTATION_JSON_MAX_OBJECT_MEMBERS) ||
            store.contains(DBeaverEnterpriseUIPreferences.RESULT_SET_PRESENTATION_JSON_MAX_ARRAY_ELEMENTS) ||
            store.contains(DBeaverEnterpriseUIPreferences.RESULT_SET_PRESENTATION_JSON_MAX_ELEMENT_NESTING);
    }

    @Override
    protected boolean supportsDataSourceSpecificOptions() {
        return true;
    }

    @Override
    protected String getPropertyPageID() {
        return PAGE_ID;
    }
}
