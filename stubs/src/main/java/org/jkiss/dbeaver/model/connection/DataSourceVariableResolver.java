// Stand-in for the host platform: resolves ${host} and ${port} of a data source, then system variables.
package org.jkiss.dbeaver.model.connection;

import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.utils.IVariableResolver;
import org.jkiss.dbeaver.utils.SystemVariablesResolver;

public class DataSourceVariableResolver implements IVariableResolver {

    private final DBPConnectionConfiguration configuration;

    public DataSourceVariableResolver(DBPDataSourceContainer dataSource, DBPConnectionConfiguration configuration) {
        this.configuration = configuration;
    }

    @Override
    public String get(String name) {
        // Only host and port come from the connection here, unlike DBeaver's fuller resolver.
        return switch (name) {
            case "host" -> configuration.getHostName();
            case "port" -> configuration.getHostPort();
            default -> SystemVariablesResolver.INSTANCE.get(name);
        };
    }
}
