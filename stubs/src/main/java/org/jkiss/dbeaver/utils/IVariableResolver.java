// Stand-in for the host platform: gives the value of a ${name} variable, or null.
package org.jkiss.dbeaver.utils;

public interface IVariableResolver {

    String get(String name);
}
