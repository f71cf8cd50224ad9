// Stands in for the Firebase DatabaseReference: a path in the in-memory database of
// FirebaseDatabase. Beans are written through their public getters, as maps of their properties.
package com.google.firebase.database;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class DatabaseReference extends Query {

    /** The error is null when the write succeeded. */
    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference reference);
    }

    DatabaseReference(FirebaseDatabase db, String path) {
        super(db, path, null, null);
    }

    /** The path may hold several '/'-separated names. */
    public DatabaseReference child(String child) {
        // Unlike the real client, there is no check for '.', '#', '$', '[' or ']'.
        return new DatabaseReference(db, path + "/" + Objects.requireNonNull(child, "child path"));
    }

    /** Null removes; the listener hears on the main looper. */
    public void setValue(Object value, final CompletionListener listener) {
        db.set(path, toTree(value));
        // The error is always null here. The real client can report a failed write.
        if (listener != null) FirebaseDatabase.post(() -> listener.onComplete(null, this));
    }

    public void removeValue() {
        db.set(path, null);
    }

    /** A String, Boolean, Long (whole numbers), Double, or a map of the children; null for nothing. */
    static Object toTree(Object v) {
        if (v == null || v instanceof String || v instanceof Boolean) return v;
        if (v instanceof Integer || v instanceof Long || v instanceof Short || v instanceof Byte) return ((Number) v).longValue();
        if (v instanceof Number) return ((Number) v).doubleValue();
        Map<String, Object> map = new TreeMap<>(FirebaseDatabase.KEY_ORDER);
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
