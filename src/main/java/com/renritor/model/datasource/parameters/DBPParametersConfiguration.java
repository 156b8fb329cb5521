package com.renritor.model.datasource.parameters;

import org.jkiss.dbeaver.model.app.DBPApplicationType;

/**
 * One stored configuration of a secret parameters provider: its ID, display name and provider.
 */
public abstract class DBPParametersConfiguration {

    private String configurationId;
    private String configurationName;
    private boolean globalConfiguration;

    public abstract String getProviderId();

    public String getConfigurationId() {
        return configurationId;
    }

    public void setConfigurationId(String configurationId) {
        this.configurationId = configurationId;
    }

    public String getConfigurationName() {
        return configurationName;
    }

    public void setConfigurationName(String configurationName) {
        this.configurationName = configurationName;
    }

    public boolean isGlobalConfiguration() {
        return globalConfiguration;
    }

    public void setGlobalConfiguration(boolean globalConfiguration) {
        this.globalConfiguration = globalConfiguration;
    }

    /**
     * Neither provider here names an application type it cannot run in, so a configuration supports every one.
     */
    public boolean supportsApplicationType(DBPApplicationType type) {
        return true;
    }
}
