// Stand-in for the host platform: the settings of one network handler (tunnel, proxy) of a data source.
package org.jkiss.dbeaver.model.net;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.utils.IVariableResolver;
import org.jkiss.utils.CommonUtils;

/**
 * Unlike the platform's class, this stub keeps no enabled flag, save-password flag or handler
 * descriptor, only the id, data source, properties and credentials.
 */
public class DBWHandlerConfiguration {

    private static final Pattern VARIABLE = Pattern.compile("\\$\\{([^}]+)}");

    private final String id;
    private final DBPDataSourceContainer dataSource;
    private final Map<String, Object> properties = new LinkedHashMap<>();
    private String userName;
    private String password;

    public DBWHandlerConfiguration(String id, DBPDataSourceContainer dataSource) {
        this.id = id;
        this.dataSource = dataSource;
    }

    public DBWHandlerConfiguration(DBWHandlerConfiguration source) {
        this(source.id, source.dataSource);
        properties.putAll(source.properties);
        userName = source.userName;
        password = source.password;
    }

    public DBPDataSourceContainer getDataSource() {
        return dataSource;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public void setProperties(Map<String, Object> properties) {
        this.properties.clear();
        this.properties.putAll(properties);
    }

    public String getStringProperty(String name) {
        Object value = properties.get(name);
        return value == null ? null : value.toString();
    }

    public boolean getBooleanProperty(String name) {
        return CommonUtils.toBoolean(properties.get(name));
    }

    public void setProperty(String name, Object value) {
        properties.put(name, value);
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Replaces each ${name} in the string properties with the resolver's value; unknown names stay as they are.
     */
    public void resolveDynamicVariables(IVariableResolver resolver) {
        // Only string properties are resolved; the platform's method also resolves the user name
        // and password, which this stub leaves as they are.
        properties.replaceAll((name, value) -> value instanceof String text ? resolve(text, resolver) : value);
    }

    private static String resolve(String text, IVariableResolver resolver) {
        Matcher matcher = VARIABLE.matcher(text);
        StringBuilder result = new StringBuilder();
        while (matcher.find()) {
            String value = resolver.get(matcher.group(1));
            matcher.appendReplacement(result, Matcher.quoteReplacement(value != null ? value : matcher.group()));
        }
        return matcher.appendTail(result).toString();
    }
}
