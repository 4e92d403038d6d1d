// Stand-in for Firebase Realtime Database's FirebaseDatabase: one in-memory tree for the whole process,
// shared by all references (nodes are Maps, leaves the stored values). Nothing leaves the device.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the whole tree in one in-process map that is gone when the process ends, unlike Firebase,
 * which stores the data on its servers.
 */
public final class FirebaseDatabase {
    private static FirebaseDatabase instance;

    private final Map<String, Object> root = new LinkedHashMap<>();
    private long lastKeyTime;
    private int keyCount;

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, new ArrayList<>()).child(path);
    }

    synchronized String newKey() {
        long now = System.currentTimeMillis();
        keyCount = now == lastKeyTime ? keyCount + 1 : 0;
        lastKeyTime = now;
        // The key is a dash, the 13-digit time and a 4-digit counter, unlike Firebase's
        // 20-character push IDs.
        return String.format("-%013d%04d", now, keyCount);
    }

    /** A deep copy of what is stored at the path, or null. */
    synchronized Object read(List<String> path) {
        Object node = root;
        for (String segment : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(segment);
        }
        return copy(node);
    }

    @SuppressWarnings("unchecked")
    synchronized void write(List<String> path, Object value) {
        if (path.isEmpty()) {
            root.clear();
            if (value instanceof Map) root.putAll((Map<String, Object>) copy(value));
            return;
        }
        Map<String, Object> node = root;
        for (String segment : path.subList(0, path.size() - 1)) {
            Object next = node.get(segment);
            if (!(next instanceof Map)) {
                next = new LinkedHashMap<String, Object>();
                node.put(segment, next);
            }
            node = (Map<String, Object>) next;
        }
        String key = path.get(path.size() - 1);
        if (value == null) node.remove(key);
        else node.put(key, copy(value));
    }

    private static Object copy(Object value) {
        if (!(value instanceof Map)) return value;
        Map<String, Object> copy = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            if (entry.getValue() != null) copy.put(String.valueOf(entry.getKey()), copy(entry.getValue()));
        }
        return copy;
    }
}
