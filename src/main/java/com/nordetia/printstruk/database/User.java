package com.nordetia.printstruk.database;

import com.google.firebase.database.IgnoreExtraProperties;

/**
 * A member record, stored under "member/<uid>".
 */
@IgnoreExtraProperties
public class User {

    /**
     * The field names are the child keys under member/<uid>. changeName writes "username"
     * directly, so renaming a field breaks that write.
     */
    public String username;
    public String email;
    public String status;
    public String photo;

    public User() {
        // Default constructor required for calls to DataSnapshot.getValue(User.class)
    }

    public User(String username, String email, String status, String photo) {
        this.username = username;
        this.email = email;
        this.status = status;
        this.photo = photo;
    }
}
