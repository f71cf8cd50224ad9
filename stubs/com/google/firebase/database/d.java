// Stands in for the Firebase DatabaseReference (called d by the code): a path in the in-memory
// database of f. Beans are written through their public getters, as maps of their properties.
package com.google.firebase.database;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class d extends Query {

    /** CompletionListener: error is null when the write succeeded. */
    public interface a {
        void a(b error);
    }

    d(f db, String path) {
        super(db, path, null, null);
    }

    /** child(path); the path may hold several '/'-separated names. */
    public d a(String child) {
        return new d(db, path + "/" + Objects.requireNonNull(child, "child path"));
    }

    /** setValue(value, listener): null removes; the listener hears on the main looper. */
    public void a(Object value, final a listener) {
        db.set(path, toTree(value));
        if (listener != null) f.post(() -> listener.a(null));
    }

    /** removeValue() */
    public void a() {
        db.set(path, null);
    }

    /** A String, Boolean, Long (whole numbers), Double, or a map of the children; null for nothing. */
    static Object toTree(Object v) {
        if (v == null || v instanceof String || v instanceof Boolean) return v;
        if (v instanceof Integer || v instanceof Long || v instanceof Short || v instanceof Byte) return ((Number) v).longValue();
        if (v instanceof Number) return ((Number) v).doubleValue();
        Map<String, Object> map = new TreeMap<>(f.KEY_ORDER);
        if (v instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                Object child = toTree(e.getValue());
                if (child != null) map.put(String.valueOf(e.getKey()), child);
            }
        } else {
            for (Method m : v.getClass().getMethods()) {
                String name = m.getName();
                int p = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0;
                if (p == 0 || name.length() == p || name.equals("getClass") || m.getParameterCount() > 0
                        || Modifier.isStatic(m.getModifiers())) continue;
                Object child;
                try {
                    child = toTree(m.invoke(v));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalArgumentException("cannot read " + name + " of " + v.getClass().getName(), e);
                }
                if (child != null) map.put(Character.toLowerCase(name.charAt(p)) + name.substring(p + 1), child);
            }
        }
        return map.isEmpty() ? null : map;
    }
}
