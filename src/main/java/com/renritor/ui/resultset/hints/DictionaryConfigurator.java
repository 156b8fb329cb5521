/*
 * Lets a foreign-key value hint be configured through a dictionary editing page embedded in a
 * property configurator. createControl builds the page for the entity on the other side of the
 * hint's association, saveSettings commits it, and isComplete reports its completeness, so
 * createControl must run before either of them or the page field is still null.
 */
package com.renritor.ui.resultset.hints;

import com.renritor.model.data.hints.ValueHintForeignKey;

import org.eclipse.swt.widgets.Composite;
import org.jkiss.dbeaver.model.data.DBDAttributeBinding;
import org.jkiss.dbeaver.ui.IObjectPropertyConfigurator;
import org.jkiss.dbeaver.ui.editors.object.struct.EditDictionaryPage;

public class DictionaryConfigurator implements IObjectPropertyConfigurator<ValueHintForeignKey, DBDAttributeBinding> {

    private EditDictionaryPage dictionaryPage;

    @Override
    public void createControl(Composite parent, ValueHintForeignKey object, Runnable propertyChangeListener) {

        // The page edits the associated entity, not the bound attribute that saveSettings
        // receives.
        dictionaryPage = new EditDictionaryPage(object.getAssociation().getAssociatedEntity());
        dictionaryPage.createControl(parent);

    }

    @Override
    public void loadSettings(DBDAttributeBinding object) {

    }

    @Override
    public void saveSettings(DBDAttributeBinding object) {
        // save dictionary content after OK in column editor
        dictionaryPage.performFinish();
    }

    @Override
    public void resetSettings(DBDAttributeBinding object) {

    }

    @Override
    public boolean isComplete() {
        // Completeness comes only from the page, so the configurator can't be complete before
        // createControl has run.
        return dictionaryPage.isPageComplete();
    }

}
