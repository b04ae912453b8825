/*
 * Holds a record's fields as Strings so Firebase Realtime Database can create it from a snapshot,
 * and turns it into a key-value map for writing. On reads, Firebase calls the empty constructor
 * and then sets the public fields by matching snapshot keys to field names. Callers that build a
 * record use the full constructor. toMap puts every field, including the two private ones, under a
 * key spelled exactly like that field.
 */
package com.nordetia.printstruk.database;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;
import java.util.Map;

/**
 * Snapshot keys with no matching field are skipped without the warning Firebase would otherwise
 * log.
 */
@IgnoreExtraProperties
public class SaveBpjs {
    /**
     * These two fields are private and have no accessors, so the Firebase mapper neither fills nor
     * reads them. They are set only by the constructor and leave the object only through toMap.
     */
    private String title;
    private String author;
    public String kunci;
    public String ttCheck;
    public String awalNom;
    public String akhirNom;
    public String awalId;
    public String akhirId;
    /**
     * awalSn is the only awal field that has no akhir partner, both here and in toMap.
     */
    public String awalSn;
    public String awalNama;
    public String akhirNama;
    public String awalToken;
    public String akhirToken;
    public String awalBl;
    public String akhirBl;
    public String awalTrf;
    public String akhirTrf;
    public String awalDaya;
    public String akhirDaya;
    public String awalkwh;
    public String akhirkwh;
    public String awalSm;
    public String akhirSm;
    public String awalRef;
    public String akhirRef;
    public String awalTag;
    public String akhirTag;
    public String awalAdm;
    public String akhirAdm;

    /**
     * Firebase needs this no-argument constructor to create the object before it sets the fields,
     * so getValue(SaveBpjs.class) fails without it.
     */
    public SaveBpjs() {

    }

    /**
     * Takes author before title, the reverse of the declaration order. The other 27 values follow
     * the field list. All 29 parameters are Strings, so the compiler cannot catch two swapped
     * arguments.
     */
    public SaveBpjs(String author, String title, String kunci, String ttCheck, String awalNom, String akhirNom, String awalId, String akhirId,
    String awalSn, String awalNama, String akhirNama,
    String awalToken, String akhirToken, String awalBl, String akhirBl,
    String awalTrf, String akhirTrf, String awalDaya, String akhirDaya,
    String awalkwh, String akhirkwh, String awalSm, String akhirSm,
    String awalRef, String akhirRef, String awalTag, String akhirTag,
    String awalAdm, String akhirAdm) {
        this.title = title;
        this.author = author;
        this.kunci = kunci;
        this.ttCheck = ttCheck;
        this.awalNom = awalNom;
        this.akhirNom = akhirNom;
        this.awalId = awalId;
        this.akhirId = akhirId;
        this.awalSn = awalSn;
        this.awalNama = awalNama;
        this.akhirNama = akhirNama;
        this.awalToken = awalToken;
        this.akhirToken = akhirToken;
        this.awalBl = awalBl;
        this.akhirBl = akhirBl;
        this.awalTrf = awalTrf;
        this.akhirTrf = akhirTrf;
        this.awalDaya = awalDaya;
        this.akhirDaya = akhirDaya;
        this.awalkwh = awalkwh;
        this.akhirkwh = akhirkwh;
        this.awalSm = awalSm;
        this.akhirSm = akhirSm;
        this.awalRef = awalRef;
        this.akhirRef = akhirRef;
        this.awalTag = awalTag;
        this.akhirTag = akhirTag;
        this.awalAdm = awalAdm;
        this.akhirAdm = akhirAdm;
    }

    @Exclude
    public Map<String, Object> toMap() {
        // Builds a new map on each call, with 29 entries keyed by field name. A null field still
        // gets its key. Firebase's updateChildren takes a null value as deleting that child.
        HashMap<String, Object> result = new HashMap<>();
        result.put("author", author);
        result.put("title", title);
        result.put("kunci", kunci);
        result.put("ttCheck", ttCheck);
        result.put("awalNom", awalNom);
        result.put("akhirNom", akhirNom);
        result.put("awalId", awalId);
        result.put("akhirId", akhirId);
        result.put("awalSn", awalSn);
        result.put("awalNama", awalNama);
        result.put("akhirNama", akhirNama);
        result.put("awalToken", awalToken);
        result.put("akhirToken", akhirToken);
        result.put("awalBl", awalBl);
        result.put("akhirBl", akhirBl);
        result.put("awalTrf", awalTrf);
        result.put("akhirTrf", akhirTrf);
        result.put("awalDaya", awalDaya);
        result.put("akhirDaya", akhirDaya);
        result.put("awalkwh", awalkwh);
        result.put("akhirkwh", akhirkwh);
        result.put("awalSm", awalSm);
        result.put("akhirSm", akhirSm);
        result.put("awalRef", awalRef);
        result.put("akhirRef", akhirRef);
        result.put("awalTag", awalTag);
        result.put("akhirTag", akhirTag);
        result.put("awalAdm", awalAdm);
        result.put("akhirAdm", akhirAdm);
        return result;
    }
}
