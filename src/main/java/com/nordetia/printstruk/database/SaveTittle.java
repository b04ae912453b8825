package com.nordetia.printstruk.database;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;
import java.util.Map;

/**
 * The title of a saved setup and who saved it, stored under "setting/<key>"; url is the master's
 * logo.
 */
@IgnoreExtraProperties
public class SaveTittle {

    public String title;
    public String author;
    public String username;
    public String url;

    public SaveTittle() {
        // Default constructor required for calls to DataSnapshot.getValue(SaveTittle.class)
    }

    public SaveTittle(String title, String author, String username, String url) {
        this.title = title;
        this.author = author;
        this.username = username;
        this.url = url;
    }

    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("title", title);
        result.put("author", author);
        result.put("username", username);
        result.put("url", url);
        return result;
    }
}
