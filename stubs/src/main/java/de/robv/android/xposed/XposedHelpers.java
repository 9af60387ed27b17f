// Stand-in for the Xposed API's XposedHelpers: class lookup in a given class loader and reading a
// static field by name, through plain reflection.
package de.robv.android.xposed;

import java.lang.reflect.Field;

public final class XposedHelpers {
    private XposedHelpers() {
    }

    public static Class<?> findClass(String className, ClassLoader classLoader) {
        try {
            return Class.forName(className, false, classLoader);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    public static Object getStaticObjectField(Class<?> clazz, String fieldName) {
        try {
            // Only the class's own fields are searched; real Xposed also walks superclasses.
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new NoSuchFieldError(fieldName);
        }
    }
}
