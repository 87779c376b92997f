package com.mileno.B2BLib.ebook0027.readium.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Bookmarks per book (the EPUB file name), kept as a JSON list in the default shared preferences,
 * beside the viewer's other settings (PreferenceStore). init must run before getInstance.
 */
public class BookmarkStore {

    private static final String KEY_PREFIX = "READIUM_BOOKMARKS_";

    private static BookmarkStore instance;

    private final SharedPreferences preferences;

    private BookmarkStore(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static synchronized void init(Context context) {
        instance = new BookmarkStore(context.getApplicationContext());
    }

    public static synchronized BookmarkStore getInstance() {
        return instance;
    }

    /** A new, changeable list in stored order; empty when the book has none. */
    public synchronized List<BookmarkEntry> getBookmarks(String bookName) {
        List<BookmarkEntry> entries = new ArrayList<BookmarkEntry>();
        String stored = preferences.getString(KEY_PREFIX + bookName, null);
        if (stored == null) {
            return entries;
        }
        try {
            JSONArray array = new JSONArray(stored);
            for (int i = 0; i < array.length(); i++) {
                entries.add(BookmarkEntry.fromJson(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            Log.e("BookmarkStore", "unreadable bookmarks of " + bookName, e);
        }
        return entries;
    }

    public synchronized void saveBookmarks(String bookName, List<BookmarkEntry> entries) {
        JSONArray array = new JSONArray();
        try {
            for (BookmarkEntry entry : entries) {
                array.put(entry.toJson());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        preferences.edit().putString(KEY_PREFIX + bookName, array.toString()).commit();
    }

    /** Adds a bookmark at the end. */
    public synchronized void addBookmark(String bookName, String title, String idref, String contentCfi) {
        List<BookmarkEntry> entries = getBookmarks(bookName);
        entries.add(new BookmarkEntry(title, idref, contentCfi));
        saveBookmarks(bookName, entries);
    }
}
