// Stand-in for Firebase Realtime Database's DatabaseReference: a path in the stand-in's in-memory tree;
// writes land at once and their Tasks succeed.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class DatabaseReference extends Query {
    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path, null, null);
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** The child at a path relative to this one ("a/b" goes two levels down). */
    public DatabaseReference child(String pathString) {
        // Keys are not checked, while the SDK throws for '.', '#', '$', '[' or ']'.
        List<String> childPath = new ArrayList<>(path);
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) childPath.add(segment);
        }
        return new DatabaseReference(database, childPath);
    }

    /** A child under a new unique key, later keys sorting after earlier ones. */
    public DatabaseReference push() {
        return child(database.newKey());
    }

    /** Stores the value here (a Map becomes a node; null removes the place). */
    public Task<Void> setValue(Object value) {
        database.write(path, value);
        return Tasks.forResult(null);
    }

    /** Stores each value at its key's path below this one, leaving the other children. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            child(entry.getKey()).setValue(entry.getValue());
        }
        return Tasks.forResult(null);
    }
}
