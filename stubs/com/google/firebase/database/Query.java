// Stands in for the Firebase Query: a one-time read of a path, optionally ordered by a child
// and kept to the children whose ordering child equals a value.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    final FirebaseDatabase db;
    final String path;
    private final String orderBy;
    private final String equal;

    Query(FirebaseDatabase db, String path, String orderBy, String equal) {
        this.db = db;
        this.path = path;
        this.orderBy = orderBy;
        this.equal = equal;
    }

    public Query orderByChild(String child) {
        return new Query(db, path, child, equal);
    }

    /**
     * Only a String value here. The real Query also takes double and boolean.
     */
    public Query equalTo(String value) {
        return new Query(db, path, orderBy, value);
    }

    /** The data as it is now, reported on the main looper. */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        Object value = db.get(path);
        if (orderBy != null && value instanceof Map) value = ordered((Map<?, ?>) value);
        final DataSnapshot snapshot = new DataSnapshot(value);
        FirebaseDatabase.post(() -> listener.onDataChange(snapshot));
    }

    private Object ordered(Map<?, ?> children) {
        List<Map.Entry<?, ?>> list = new ArrayList<>(children.entrySet());
        if (equal != null) list.removeIf(e -> !equal.equals(FirebaseDatabase.walk(e.getValue(), orderBy)));
        list.sort((x, y) -> {
            int r = compare(FirebaseDatabase.walk(x.getValue(), orderBy), FirebaseDatabase.walk(y.getValue(), orderBy));
            return r != 0 ? r : FirebaseDatabase.KEY_ORDER.compare((String) x.getKey(), (String) y.getKey());
        });
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : list) out.put((String) e.getKey(), e.getValue());
        return out.isEmpty() ? null : out;
    }

    /** Order of values: none, then booleans, numbers, text, and nodes with children last. */
    private static int compare(Object x, Object y) {
        int r = Integer.compare(rank(x), rank(y));
        if (r != 0) return r;
        if (x instanceof Boolean) return ((Boolean) x).compareTo((Boolean) y);
        if (x instanceof Number) return Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue());
        if (x instanceof String) return ((String) x).compareTo((String) y);
        return 0;
    }

    private static int rank(Object v) {
        return v == null ? 0 : v instanceof Boolean ? 1 : v instanceof Number ? 2 : v instanceof String ? 3 : 4;
    }
}
