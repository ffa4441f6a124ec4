/*
 * Reflection and conversion helpers: create an instance through the no-argument constructor, test
 * for simple value types, and convert annotation strings or parameter values to a requested
 * wrapper or primitive type.
 */
package club.zalvelio.easycache.utils;

import club.zalvelio.easycache.exception.SerializeException;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class InstanceUtils {
    public static Object newInstance(Class type) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
        Constructor declaredConstructor = type.getDeclaredConstructor();
        // Makes a non-public no-argument constructor callable too; a class without one throws
        // NoSuchMethodException.
        declaredConstructor.setAccessible(true);
        return declaredConstructor.newInstance();
    }

    /**
     * Accepts only wrapper classes, so a primitive class such as int falls through to
     * SerializeException; unparsable numbers throw NumberFormatException, and Boolean gives false
     * for anything but a case-insensitive "true".
     */
    public static Object switchByType(String string, Class<?> type) {
        if (Integer.class.equals(type)) {
            return Integer.valueOf(string);
        } else if (String.class.equals(type)) {
            return string;
        } else if (Long.class.equals(type)) {
            return Long.valueOf(string);
        } else if (Double.class.equals(type)) {
            return Double.valueOf(string);
        } else if (Boolean.class.equals(type)) {
            return Boolean.valueOf(string);
        } else if (Short.class.equals(type)) {
            return Short.valueOf(string);
        } else if (Byte.class.equals(type)) {
            return Byte.valueOf(string);
        }

        throw new SerializeException("暂不支持该类型转换 " + type);
    }

    /**
     * Float counts as a base type here, but neither switchByType method converts to Float.
     */
    public static Boolean isBaseType(Object o) {
        return (o instanceof Integer || o instanceof String || o instanceof Short ||
                o instanceof Long || o instanceof Double ||
                o instanceof Boolean || o instanceof Byte || o instanceof Float);
    }

    /**
     * Accepts wrapper or primitive targets. A String input is parsed, a value already of the
     * wrapper type is returned unchanged, and any target becomes String through String.valueOf.
     * Other pairs, such as Integer 5 to Long, reach SerializeException.
     */
    public static Object switchByType(Object o, Class<?> type) {
        if (Integer.class.equals(type) || type.getName().equals("int")) {
            if (o instanceof String) {
                return Integer.valueOf((String) o);
            }
            if (o instanceof Integer) {
                return o;
            }

        }

        if (String.class.equals(type)) {
            return String.valueOf(o);
        }

        if (Long.class.equals(type) || type.getName().equals("long")) {
            if (o instanceof String) {
                return Long.valueOf((String) o);
            }
            if (o instanceof Long) {
                return o;
            }
        }

        if (Double.class.equals(type) || type.getName().equals("double")) {
            if (o instanceof String) {
                return Double.valueOf((String) o);
            }
            if (o instanceof Double) {
                return o;
            }
        }

        if (Boolean.class.equals(type) || type.getName().equals("boolean")) {
            if (o instanceof String) {
                return Boolean.valueOf((String) o);
            }
            if (o instanceof Boolean) {
                return o;
            }
        }

        if (Short.class.equals(type) || type.getName().equals("short")) {
            if (o instanceof String) {
                return Short.valueOf((String) o);
            }
            if (o instanceof Short) {
                return o;
            }
        }

        if (Byte.class.equals(type) || type.getName().equals("byte")) {
            if (o instanceof String) {
                return Byte.valueOf((String) o);
            }
            if (o instanceof Byte) {
                return o;
            }
        }

        throw new SerializeException("暂不支持该类型转换 " + type);
    }
}
