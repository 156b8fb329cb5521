package com.renritor.model.datasource.parameters;

/**
 * The external secret parameters of a data source: the secret configuration that holds its
 * secrets and the name of the secret there.
 */
public class DBPDatasourceExternalParameters {

    private String configurationId;
    private String secretName;

    public DBPDatasourceExternalParameters(String configurationId, String secretName) {
        this.configurationId = configurationId;
        this.secretName = secretName;
    }

    public String getConfigurationId() {
        return configurationId;
    }

    public void setConfigurationId(String configurationId) {
        this.configurationId = configurationId;
    }

    public String getSecretName() {
        return secretName;
    }

    public void setSecretName(String secretName) {
        this.secretName = secretName;
    }
}
