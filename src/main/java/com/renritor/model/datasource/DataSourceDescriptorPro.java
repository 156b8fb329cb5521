package com.renritor.model.datasource;

import com.renritor.model.datasource.parameters.DBPDatasourceExternalParameters;

import org.jkiss.dbeaver.registry.DataSourceDescriptor;
import org.jkiss.dbeaver.registry.DataSourceRegistry;

/**
 * A data source whose secrets may come from a secret provider: it keeps its external parameters, which the registry
 * saves and loads with it.
 */
public class DataSourceDescriptorPro extends DataSourceDescriptor {

    private DBPDatasourceExternalParameters externalParameters;

    public DataSourceDescriptorPro(DataSourceRegistry registry, String id, String name) {
        super(registry, id, name);
    }

    public DBPDatasourceExternalParameters getExternalParametersConfig() {
        return externalParameters;
    }

    public void setExternalParametersConfig(DBPDatasourceExternalParameters externalParameters) {
        this.externalParameters = externalParameters;
    }
}
