/*
 * Stand-in for the Firebase Realtime Database's DataSnapshot (see FirebaseDatabase): a copy of the
 * value at a path when the event was raised.
 */
package com.google.firebase.database;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    /** The value mapped onto valueType as Firebase maps it; null when nothing is stored here. */
    public <T> T getValue(Class<T> valueType) {
        return ClassMapper.convert(value, valueType);
    }
}
