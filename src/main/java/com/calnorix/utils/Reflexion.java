package com.calnorix.utils;

import java.lang.reflect.Field;

public class Reflexion {

    /**
     * Looks up a declared field by name in the class or any of its superclasses.
     */
    public static Field recursiveGetField(Class<?> clazz, String name) throws NoSuchFieldException {
        try {
            return clazz.getDeclaredField(name);
        } catch (NoSuchFieldException e) {
            // Walks superclasses upward and returns the nearest declaration. When no class
            // declares the field, the top class's exception is rethrown.
            if (clazz.getSuperclass() == null) {
                throw e;
            } else {
                return recursiveGetField(clazz.getSuperclass(), name);
            }
        }
    }

}
