/*
 * Part of the Firebase Realtime Database stand-in (see FirebaseDatabase): turns objects into the
 * stored tree and back the way Firebase maps them. Written: public fields and public getters
 * (getX / isX) not marked @Exclude; private fields without accessors are left out. Read back: a
 * no-argument constructor, then public setters or public fields; stored keys with no property are
 * logged unless the class is marked @IgnoreExtraProperties.
 */
package com.google.firebase.database;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

final class ClassMapper {
    private static final String TAG = "ClassMapper";

    private ClassMapper() {
    }

    /** An object as it is stored: null, String, Boolean, Long, Double or a Map of those. */
    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        // A List or other Collection is not stored as a list in this stub but mapped like any
        // object through its public getters, so a non-empty ArrayList is stored as
        // {empty=true/false}, here {empty=false}; Firebase stores a Collection as a list.
        Map<?, ?> map = value instanceof Map ? (Map<?, ?>) value : toMap(value);
        Map<String, Object> node = new HashMap<>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            Object child = toTree(entry.getValue());
            // A null child is no child: the database keeps no empty nodes.
            if (child != null) {
                node.put(String.valueOf(entry.getKey()), child);
            }
        }
        return node.isEmpty() ? null : node;
    }

    private static Map<String, Object> toMap(Object bean) {
        Map<String, Object> map = new HashMap<>();
        try {
            for (Field field : bean.getClass().getFields()) {
                if (isProperty(field.getModifiers()) && !field.isAnnotationPresent(Exclude.class)) {
                    map.put(field.getName(), field.get(bean));
                }
            }
            for (Method method : bean.getClass().getMethods()) {
                String name = method.getName();
                int prefix = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0;
                if (prefix == 0 || name.length() == prefix || method.getParameterTypes().length != 0
                        || method.getReturnType() == void.class || method.getDeclaringClass() == Object.class
                        || Modifier.isStatic(method.getModifiers()) || method.isAnnotationPresent(Exclude.class)) {
                    continue;
                }
                map.put(propertyName(name.substring(prefix)), method.invoke(bean));
            }
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Could not serialize object of type " + bean.getClass().getName(), e);
        }
        return map;
    }

    /** A stored value as the given type; nodes become objects of that class. */
    @SuppressWarnings("unchecked")
    static <T> T convert(Object value, Class<T> type) {
        if (value == null) {
            return null;
        }
        Class<?> boxed = box(type);
        if (value instanceof Map && !boxed.isAssignableFrom(Map.class)) {
            return toBean((Map<String, Object>) value, type);
        }
        if (boxed.isInstance(value)) {
            return (T) copy(value);
        }
        if (value instanceof Number) {
            Number number = (Number) value;
            if (boxed == Integer.class) {
                // A stored Long outside the int range wraps silently here through intValue
                // (2147483648 gives -2147483648), whereas Firebase refuses such a value with a
                // DatabaseException.
                return (T) Integer.valueOf(number.intValue());
            } else if (boxed == Long.class) {
                return (T) Long.valueOf(number.longValue());
            } else if (boxed == Double.class) {
                return (T) Double.valueOf(number.doubleValue());
            } else if (boxed == Float.class) {
                return (T) Float.valueOf(number.floatValue());
            }
        }
        throw new DatabaseException("Failed to convert value of type " + value.getClass().getName()
                + " to " + type.getName());
    }

    private static <T> T toBean(Map<String, Object> node, Class<T> type) {
        T bean;
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            bean = constructor.newInstance();
        } catch (NoSuchMethodException e) {
            throw new DatabaseException("Class " + type.getName() + " does not define a no-argument constructor.");
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Could not create an instance of " + type.getName(), e);
        }
        try {
            for (Map.Entry<String, Object> entry : node.entrySet()) {
                String key = entry.getKey();
                Method setter = setter(type, key);
                Field field = setter == null ? field(type, key) : null;
                if (setter != null) {
                    setter.invoke(bean, convert(entry.getValue(), setter.getParameterTypes()[0]));
                } else if (field != null) {
                    field.set(bean, convert(entry.getValue(), field.getType()));
                } else if (!type.isAnnotationPresent(IgnoreExtraProperties.class)) {
                    Log.w(TAG, "No setter/field for " + key + " found on class " + type.getName());
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Could not deserialize object of type " + type.getName(), e);
        }
        return bean;
    }

    private static Method setter(Class<?> type, String property) {
        for (Method method : type.getMethods()) {
            String name = method.getName();
            if (name.length() > 3 && name.startsWith("set") && method.getParameterTypes().length == 1
                    && !Modifier.isStatic(method.getModifiers()) && !method.isAnnotationPresent(Exclude.class)
                    && propertyName(name.substring(3)).equals(property)) {
                return method;
            }
        }
        return null;
    }

    private static Field field(Class<?> type, String property) {
        for (Field field : type.getFields()) {
            if (field.getName().equals(property) && isProperty(field.getModifiers())
                    && !field.isAnnotationPresent(Exclude.class)) {
                return field;
            }
        }
        return null;
    }

    private static boolean isProperty(int modifiers) {
        return !Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers);
    }

    /** "Username" -> "username", "URL" -> "url": Firebase lowercases the leading capitals. */
    private static String propertyName(String name) {
        char[] chars = name.toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) {
            chars[i] = Character.toLowerCase(chars[i]);
        }
        return new String(chars);
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) {
            return Integer.class;
        } else if (type == long.class) {
            return Long.class;
        } else if (type == double.class) {
            return Double.class;
        } else if (type == float.class) {
            return Float.class;
        } else if (type == boolean.class) {
            return Boolean.class;
        }
        return type;
    }

    /** A deep copy of a stored value, so a snapshot does not change with later writes. */
    @SuppressWarnings("unchecked")
    static Object copy(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        Map<String, Object> node = new HashMap<>();
        for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
            node.put(entry.getKey(), copy(entry.getValue()));
        }
        return node;
    }
}
