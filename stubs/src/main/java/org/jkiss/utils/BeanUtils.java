// Stand-in for the host platform: the platform's reflection helpers.
package org.jkiss.utils;

import java.lang.reflect.Method;

public class BeanUtils {

    /**
     * Calls a public or non-public no-argument method, looked up on the object's class and its superclasses.
     */
    public static Object invokeObjectMethod(Object object, String name) throws Throwable {
        for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Method method = type.getDeclaredMethod(name);
                method.setAccessible(true);
                return method.invoke(object);
            } catch (NoSuchMethodException e) {
                // look in the superclass
            } catch (java.lang.reflect.InvocationTargetException e) {
                throw e.getTargetException();
            }
        }
        throw new NoSuchMethodException(name);
    }
}
