/*
 * Stores news in an SQLite table in which link is the primary key, so each link is one row. Two
 * flags start at 0 and are only ever set to 1 for all rows at once, and the counts report the rows
 * still at 0. Each method opens and closes the database itself, so no connection is kept between
 * calls.
 */
package com.bellalia.rssservice_library;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The downloaded news, one row per link. "seen" marks news already listed (no notification for
 * them), "read" news that the user has left the front page after.
 */
public class NewsList {

    private final SQLiteOpenHelper helper;

    public NewsList(Context context) {
        // Version 1: onCreate builds the table on first open, and onUpgrade never runs while the
        // version stays 1.
        helper = new SQLiteOpenHelper(context, "news.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE news (link TEXT PRIMARY KEY, title TEXT, source TEXT, date INTEGER, seen INTEGER DEFAULT 0, read INTEGER DEFAULT 0)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public ArrayList<News> getTop30NewsList() {
        ArrayList<News> list = new ArrayList<News>();
        // Returns the 30 newest rows by date; an empty table gives an empty list.
        try (SQLiteDatabase db = helper.getReadableDatabase();
             Cursor cursor = db.rawQuery("SELECT title, link, source, date FROM news ORDER BY date DESC LIMIT 30", null)) {
            while (cursor.moveToNext())
                list.add(new News(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getLong(3)));
        }
        return list;
    }

    // Stores the news unless its link is already stored.
    public void addNews(News news) {
        ContentValues values = new ContentValues();
        values.put("link", news.link);
        values.put("title", news.title);
        values.put("source", news.source);
        values.put("date", news.date);
        try (SQLiteDatabase db = helper.getWritableDatabase()) {
            // CONFLICT_IGNORE keeps the existing row, with its flags, when the link is already
            // there, so repeated downloads don't reset seen or read.
            db.insertWithOnConflict("news", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        }
    }

    public void setNewsVista() {
        update("seen");
    }

    public void setNewsLeidas() {
        update("read");
    }

    public long getNewsNoVistas() {
        return count("seen");
    }

    public long getNewsNoLeidas() {
        return count("read");
    }

    /**
     * Sets the flag on every row still at 0. The column name comes only from the fixed strings
     * above.
     */
    private void update(String column) {
        ContentValues values = new ContentValues();
        values.put(column, 1);
        try (SQLiteDatabase db = helper.getWritableDatabase()) {
            db.update("news", values, column + " = 0", null);
        }
    }

    private long count(String column) {
        try (SQLiteDatabase db = helper.getReadableDatabase()) {
            // Counts the rows where the flag is 0; for example, 5 new rows after setNewsLeidas
            // gives 5.
            return DatabaseUtils.queryNumEntries(db, "news", column + " = 0");
        }
    }
}
