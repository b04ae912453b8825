/*
 * Stand-in for the Firebase Realtime Database's DatabaseReference (see FirebaseDatabase): a path
 * in the in-memory tree.
 */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    /** pathString may hold several keys: "a/b" is child("a").child("b"). */
    public DatabaseReference child(String pathString) {
        // Keys holding '.', '#', '$', '[' or ']' pass here. Firebase throws a DatabaseException
        // for them.
        return new DatabaseReference(database, under(pathString));
    }

    /** Replaces the value here; null deletes it. */
    public Task<Void> setValue(Object value) {
        database.write(Collections.singletonMap(path, ClassMapper.toTree(value)));
        return Tasks.forResult(null);
    }

    /** Sets each relative path ("/a/b") to its value in one write; other children stay. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<List<String>, Object> writes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            writes.put(under(entry.getKey()), ClassMapper.toTree(entry.getValue()));
        }
        database.write(writes);
        return Tasks.forResult(null);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(path, listener, true);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.listen(path, listener, false);
    }

    public void removeEventListener(ValueEventListener listener) {
        database.stopListening(path, listener);
    }

    private List<String> under(String pathString) {
        List<String> full = new ArrayList<>(path);
        for (String key : pathString.split("/")) {
            if (!key.isEmpty()) {
                full.add(key);
            }
        }
        return full;
    }
}
