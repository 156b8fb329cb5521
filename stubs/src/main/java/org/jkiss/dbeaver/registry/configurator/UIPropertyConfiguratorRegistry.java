// Stand-in for the host platform: the registry of property configurators; the host registers the plug-in's ones.
package org.jkiss.dbeaver.registry.configurator;

import java.util.ArrayList;
import java.util.List;

public class UIPropertyConfiguratorRegistry {

    private static final UIPropertyConfiguratorRegistry instance = new UIPropertyConfiguratorRegistry();

    private final List<UIPropertyConfiguratorDescriptor> descriptors = new ArrayList<>();

    public static UIPropertyConfiguratorRegistry getInstance() {
        return instance;
    }

    public void addDescriptor(UIPropertyConfiguratorDescriptor descriptor) {
        descriptors.add(descriptor);
    }

    /**
     * The configurator registered for the object's class or the nearest of its superclasses.
     */
    public UIPropertyConfiguratorDescriptor getDescriptor(Object object) {
        for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
            for (UIPropertyConfiguratorDescriptor descriptor : descriptors) {
                if (descriptor.getObjectType().equals(type.getName())) {
                    return descriptor;
                }
            }
        }
        return null;
    }
}
