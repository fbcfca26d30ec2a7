// Stand-in for the system calendar provider (authority com.android.calendar), a part of the Android host that
// Robolectric does not have. It keeps calendars and single events in SQLite and answers the queries the app makes:
// calendars, the instances of events between two times, and an event by id. The start and the tests register it.
package com.android.providers.calendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.List;

/**
 * Rows live in an unnamed SQLite database, so they last only as long as the provider's process,
 * unlike the system provider's rows; there are no recurrence columns, so each event yields exactly
 * one instance.
 */
public class CalendarProvider extends ContentProvider {
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE Calendars (_id INTEGER PRIMARY KEY, calendar_displayName TEXT, account_name TEXT,"
                        + " account_type TEXT, calendar_color INTEGER DEFAULT 0, calendar_access_level INTEGER DEFAULT 700)");
                db.execSQL("CREATE TABLE Events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, title TEXT, dtstart INTEGER,"
                        + " dtend INTEGER, allDay INTEGER DEFAULT 0, eventLocation TEXT, description TEXT,"
                        + " eventStatus INTEGER, deleted INTEGER DEFAULT 0)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** calendars, events, events/<id> or instances/when/<begin>/<end>. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        String[] args = selectionArgs;
        if (path.get(0).equals("instances")) {
            // Each single event is its one instance; the window keeps those that overlap it.
            builder.setTables("(SELECT _id AS event_id, calendar_id, title, dtstart AS begin, dtend AS end, allDay,"
                    + " eventLocation, description, eventStatus, deleted FROM Events WHERE dtstart < ? AND dtend > ?)");
            args = concat(new String[] {path.get(3), path.get(2)}, selectionArgs);
        } else {
            builder.setTables(table(path));
            if (path.size() > 1) {
                builder.appendWhere("_id = " + ContentUris.parseId(uri));
            }
        }
        Cursor cursor = builder.query(helper.getReadableDatabase(), projection, selection, args, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Nothing checks that an event carries dtstart, calendar_id and eventTimezone, unlike the
        // system provider, which requires them and throws IllegalArgumentException.
        long id = helper.getWritableDatabase().insert(table(uri.getPathSegments()), null, values);
        changed();
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update(table(uri.getPathSegments()), values, where(uri, selection),
                selectionArgs);
        changed();
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete(table(uri.getPathSegments()), where(uri, selection), selectionArgs);
        changed();
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // This gives null for every URI, unlike the system calendar provider, which answers MIME
        // types for its event URIs.
        return null;
    }

    private static String table(List<String> path) {
        return path.get(0).equals("calendars") ? "Calendars" : "Events";
    }

    private static String where(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 2) {
            return selection;
        }
        String byId = "_id = " + ContentUris.parseId(uri);
        return selection == null ? byId : byId + " AND (" + selection + ")";
    }

    private void changed() {
        Context context = getContext();
        context.getContentResolver().notifyChange(CalendarContract.CONTENT_URI, null);
    }

    private static String[] concat(String[] first, String[] second) {
        if (second == null) {
            return first;
        }
        String[] all = new String[first.length + second.length];
        System.arraycopy(first, 0, all, 0, first.length);
        System.arraycopy(second, 0, all, first.length, second.length);
        return all;
    }
}
