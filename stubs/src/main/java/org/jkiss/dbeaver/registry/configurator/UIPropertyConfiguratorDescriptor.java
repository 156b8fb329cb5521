// Stand-in for the host platform: one registered configurator: the object class it edits and its own class, both by
// name, as a plug-in contributes them.
package org.jkiss.dbeaver.registry.configurator;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ui.IObjectPropertyConfigurator;

public class UIPropertyConfiguratorDescriptor {

    private final String objectType;
    private final String configuratorClass;

    public UIPropertyConfiguratorDescriptor(String objectType, String configuratorClass) {
        this.objectType = objectType;
        this.configuratorClass = configuratorClass;
    }

    public String getObjectType() {
        return objectType;
    }

    @SuppressWarnings("unchecked")
    public <OBJECT, SETTINGS> IObjectPropertyConfigurator<OBJECT, SETTINGS> createConfigurator() throws DBException {
        try {
            return (IObjectPropertyConfigurator<OBJECT, SETTINGS>) Class.forName(configuratorClass).getConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new DBException("Cannot create configurator " + configuratorClass, e);
        }
    }
}
