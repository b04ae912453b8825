/*
 * Stand-in for the Firebase Realtime Database, the hosted JSON tree, which no registry serves.
 * Here the tree lives in memory for the life of the process: nodes are Maps, leaves String, Long,
 * Double or Boolean (ClassMapper turns objects into them and back). Writes apply at once; value
 * listeners are told on the main looper, first with the current value, then after each write
 * that changes the value at their path, until they are removed.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    private final Map<String, Object> root = new HashMap<>();
    private final List<Registration> registrations = new ArrayList<>();

    /**
     * Needs no FirebaseApp here. Firebase's getInstance throws IllegalStateException when the
     * default FirebaseApp is not initialized.
     */
    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<>());
    }

    /** Applies each path -> tree value (null removes), then tells the listeners whose value changed. */
    synchronized void write(Map<List<String>, Object> writes) {
        Map<Registration, Object> before = new IdentityHashMap<>();
        for (Registration registration : registrations) {
            before.put(registration, ClassMapper.copy(read(registration.path)));
        }
        for (Map.Entry<List<String>, Object> entry : writes.entrySet()) {
            put(root, entry.getKey(), 0, entry.getValue());
        }
        for (Registration registration : new ArrayList<>(registrations)) {
            Object now = read(registration.path);
            if (!Objects.equals(before.get(registration), now)) {
                post(registration, now);
            }
        }
    }

    synchronized void listen(List<String> path, ValueEventListener listener, boolean keep) {
        Registration registration = new Registration(path, listener, keep);
        if (keep) {
            registrations.add(registration);
        }
        post(registration, read(path));
    }

    synchronized void stopListening(List<String> path, ValueEventListener listener) {
        for (Registration registration : new ArrayList<>(registrations)) {
            if (registration.listener == listener && registration.path.equals(path)) {
                registrations.remove(registration);
            }
        }
    }

    private void post(Registration registration, Object value) {
        DataSnapshot snapshot = new DataSnapshot(ClassMapper.copy(value));
        new Handler(Looper.getMainLooper()).post(() -> {
            // A listener removed before its turn on the looper is not told any more.
            synchronized (this) {
                if (registration.keep && !registrations.contains(registration)) {
                    return;
                }
            }
            registration.listener.onDataChange(snapshot);
        });
    }

    @SuppressWarnings("unchecked")
    private Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<String, Object>) node).get(key);
        }
        return node;
    }

    /** Sets path[depth..] under node; a node left without children is dropped by its parent. */
    @SuppressWarnings("unchecked")
    private static void put(Map<String, Object> node, List<String> path, int depth, Object value) {
        if (depth == path.size()) {
            node.clear();
            if (value instanceof Map) {
                node.putAll((Map<String, Object>) value);
            }
            return;
        }
        String key = path.get(depth);
        if (depth == path.size() - 1) {
            if (value == null) {
                node.remove(key);
            } else {
                node.put(key, value);
            }
            return;
        }
        Object child = node.get(key);
        if (!(child instanceof Map)) {
            if (value == null) {
                return;
            }
            child = new HashMap<String, Object>();
            node.put(key, child);
        }
        put((Map<String, Object>) child, path, depth + 1, value);
        if (((Map<String, Object>) child).isEmpty()) {
            node.remove(key);
        }
    }

    private static class Registration {
        final List<String> path;
        final ValueEventListener listener;
        final boolean keep;

        Registration(List<String> path, ValueEventListener listener, boolean keep) {
            this.path = path;
            this.listener = listener;
            this.keep = keep;
        }
    }
}
