// Stand-in for Firebase Realtime Database's Query: a place in the in-memory tree, or its children whose
// given child equals a string; single-value listeners get what is stored, on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers a single-value listener from a fresh copy of the in-memory tree; children matching
 * orderByChild and equalTo stay in stored order, where Firebase would sort them by key.
 */
public class Query {
    final FirebaseDatabase database;
    final List<String> path;
    private final String orderByChild;
    private final String equalTo;

    Query(FirebaseDatabase database, List<String> path, String orderByChild, String equalTo) {
        this.database = database;
        this.path = path;
        this.orderByChild = orderByChild;
        this.equalTo = equalTo;
    }

    public Query orderByChild(String child) {
        return new Query(database, path, child, null);
    }

    public Query equalTo(String value) {
        return new Query(database, path, orderByChild, value);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Object value = database.read(path);
        if (orderByChild != null && equalTo != null) {
            Map<String, Object> matching = new LinkedHashMap<>();
            if (value instanceof Map) {
                for (Map.Entry<?, ?> child : ((Map<?, ?>) value).entrySet()) {
                    Object node = child.getValue();
                    if (node instanceof Map && equalTo.equals(((Map<?, ?>) node).get(orderByChild))) {
                        matching.put((String) child.getKey(), node);
                    }
                }
            }
            value = matching.isEmpty() ? null : matching;
        }
        DataSnapshot snapshot = new DataSnapshot(path.isEmpty() ? null : path.get(path.size() - 1), value);
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(snapshot));
    }
}
