// Stands in for the Firebase Realtime Database entry point, FirebaseDatabase: one in-memory
// database per process, a tree of maps whose leaves are String, Long, Double or Boolean,
// addressed by '/'-separated child paths. Callbacks go to the main looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public final class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    /** Key order of the children: whole-number keys first, by value, then the others as text. */
    static final Comparator<String> KEY_ORDER = (x, y) -> {
        // Any key that Long parses counts as a number here. The real database does this only for
        // 32-bit integers.
        Long nx = number(x), ny = number(y);
        if (nx != null && ny != null) return nx.compareTo(ny);
        if (nx != null || ny != null) return nx != null ? -1 : 1;
        return x.compareTo(y);
    };

    /** The whole database; null when empty. Maps in it are never empty. */
    private Object root;

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    /** The root. */
    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    /** A copy of the value at the path, or null when nothing is there (also for the push server). */
    public synchronized Object get(String path) {
        return copy(walk(root, path));
    }

    /** Puts an already converted value (see DatabaseReference.toTree) at the path; null removes it. */
    synchronized void set(String path, Object value) {
        root = put(root, path.split("/"), 0, value);
    }

    static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    /** The node at a '/'-separated path below the given node, or null. */
    static Object walk(Object node, String path) {
        for (String key : path.split("/")) {
            if (key.isEmpty()) continue;
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, String[] keys, int i, Object value) {
        while (i < keys.length && keys[i].isEmpty()) i++;
        if (i == keys.length) return value;
        Map<String, Object> map = node instanceof Map ? (Map<String, Object>) node : new TreeMap<>(KEY_ORDER);
        Object child = put(map.get(keys[i]), keys, i + 1, value);
        if (child == null) map.remove(keys[i]); else map.put(keys[i], child);
        return map.isEmpty() ? null : map;
    }

    private static Object copy(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) out.put((String) e.getKey(), copy(e.getValue()));
        return out;
    }

    private static Long number(String key) {
        try {
            return Long.valueOf(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
