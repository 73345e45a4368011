/*
 * Answers calendar queries from one in-memory SQLite table whose columns carry the
 * CalendarContract.Events names that the tests fill. The URI is ignored, so every query and insert
 * goes to that one table; update and delete throw.
 */
package ixlevik.web.agenda_2018_pro;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/** The device's calendar, a host part: its events in an in-memory SQLite table, for the tests only. */
public class CalendarStandIn extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // A null path gives a private in-memory database, which is empty each time the provider is
        // created.
        db = SQLiteDatabase.create(null);
        db.execSQL("create table events (_id integer primary key, calendar_id integer, title text, description text,"
                + " dtstart integer, dtend integer, eventLocation text, allDay integer)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return db.query("events", projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLite returns -1 for a failed insert, and that -1 then ends the returned URI.
        return ContentUris.withAppendedId(uri, db.insert("events", null, values));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        throw new UnsupportedOperationException();
    }
}
