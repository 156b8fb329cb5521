// Stand-in for the host platform: resolves ${home}, system properties and environment variables.
package org.jkiss.dbeaver.utils;

public class SystemVariablesResolver implements IVariableResolver {

    public static final SystemVariablesResolver INSTANCE = new SystemVariablesResolver();

    @Override
    public String get(String name) {
        if ("home".equals(name)) {
            return System.getProperty("user.home");
        }
        String value = System.getProperty(name);
        return value != null ? value : System.getenv(name);
    }
}
