// Stands in for the Firebase DataSnapshot: a copy of the data read at one
// path. getValue maps it back into wrappers, Strings, Maps or beans (through public setters, or
// the field behind a getter when there is no setter).
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    /** Stored maps are never empty. */
    public boolean hasChildren() {
        return value instanceof Map;
    }

    /** In the order of the read (by key, or as the query ordered them). */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Object child : ((Map<?, ?>) value).values()) children.add(new DataSnapshot(child));
        }
        return children;
    }

    /** Null when there is nothing here. */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> type) {
        return (T) convert(value, type);
    }

    private static Object convert(Object v, Class<?> t) {
        if (v == null || t.isInstance(v)) return v;
        if (v instanceof Number) {
            Number n = (Number) v;
            if (t == Integer.class || t == int.class) return n.intValue();
            if (t == Long.class || t == long.class) return n.longValue();
            if (t == Double.class || t == double.class) return n.doubleValue();
            if (t == Float.class || t == float.class) return n.floatValue();
        }
        if (t == boolean.class && v instanceof Boolean) return v;
        // Failures throw IllegalArgumentException here. The real DataSnapshot throws a
        // DatabaseException.
        if (!(v instanceof Map) || t.isPrimitive()) {
            throw new IllegalArgumentException("cannot convert " + v.getClass().getName() + " to " + t.getName());
        }
        try {
            Constructor<?> make = t.getDeclaredConstructor();
            make.setAccessible(true);
            Object bean = make.newInstance();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                String key = (String) e.getKey();
                String cap = Character.toUpperCase(key.charAt(0)) + key.substring(1);
                Method setter = method(t, "set" + cap, 1);
                if (setter != null) {
                    setter.invoke(bean, convert(e.getValue(), setter.getParameterTypes()[0]));
                } else if (method(t, "get" + cap, 0) != null || method(t, "is" + cap, 0) != null) {
                    Field field = field(t, key);
                    if (field != null) {
                        field.setAccessible(true);
                        field.set(bean, convert(e.getValue(), field.getType()));
                    }
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot make a " + t.getName(), e);
        }
    }

    private static Method method(Class<?> t, String name, int parameters) {
        for (Method m : t.getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == parameters) return m;
        }
        return null;
    }

    private static Field field(Class<?> t, String name) {
        for (Class<?> c = t; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        return null;
    }
}
