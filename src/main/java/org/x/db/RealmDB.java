/*
 * A static wrapper over one SharedPreferences file named realm. It stores string values by key,
 * plus helpers that keep the login account as JSON, a list of search records for each source as
 * Gson JSON, and head pictures keyed by URL. open must be called with a Context before any other
 * method, because they all use prefs.
 */
package org.x.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mongodb.BasicDBObject;
import com.mongodb.util.JSON;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Key/value pairs, search records, the login account and head pictures, kept in SharedPreferences
 * (the app kept them in Realm).
 */
public class RealmDB {
    private static SharedPreferences prefs;

    public static void open(Context context) {
        prefs = context.getSharedPreferences("realm", Context.MODE_PRIVATE);
    }

    public static String byString(String key) {
        return prefs.getString(key, null);
    }

    public static void put(String key, String value) {
        // commit writes synchronously on the calling thread.
        prefs.edit().putString(key, value).commit();
    }

    public static void delete(String key) {
        prefs.edit().remove(key).commit();
    }

    public static void writeLoginAccount(String email, String password) {
        BasicDBObject account = new BasicDBObject("user", email).append("password", password);
        // The email and password are stored twice, at the top level and inside account, in one
        // JSON string under login.
        put("login", new BasicDBObject("email", email).append("password", password).append("account", account).toString());
    }

    public static BasicDBObject readLoginAccount() {
        String content = byString("login");
        return content == null ? null : (BasicDBObject) JSON.parse(content);
    }

    // newest first
    public static List<SearchRecord> readSearchRecords(String source) {
        String content = byString("search@" + source);
        if (content == null) return new ArrayList<>();
        return new Gson().fromJson(content, new TypeToken<ArrayList<SearchRecord>>() {}.getType());
    }

    /**
     * Removes any record with the same title, then puts the new one at the front, so repeating a
     * search moves it to first place without a duplicate. Example: records [b, a] plus title a
     * give [a, b].
     */
    public static void writeSearchRecords(String category, String title, String query, String source) {
        List<SearchRecord> records = readSearchRecords(source);
        for (Iterator<SearchRecord> i = records.iterator(); i.hasNext(); ) {
            if (i.next().getTitle().equals(title)) i.remove();
        }
        records.add(0, new SearchRecord(category, title, query));
        put("search@" + source, new Gson().toJson(records));
    }

    public static void clearSearchRecords(String source) {
        delete("search@" + source);
    }

    public static String readHeadPicture(String url) {
        return byString("head@" + url);
    }

    public static void writeHeadPicture(String url, String picture) {
        put("head@" + url, picture);
    }
}
