// Stands in for the device's calendar provider (authority "com.android.calendar"), for runs and
// tests. Only the events table, as CalendarHelper uses it: insert into content://com.android.calendar/events,
// query with the selection " _id = ? ", delete through events/<id>. Rows live in memory; ids count
// from 1. Register it with Robolectric.setupContentProvider(CalendarProviderStandIn.class,
// "com.android.calendar"); the app's manifest does not declare it.
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CalendarProviderStandIn extends ContentProvider {
    public static final String AUTHORITY = "com.android.calendar";

    private final Map<Long, ContentValues> events = new LinkedHashMap<>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        checkEvents(uri, false);
        long id = nextId++;
        events.put(id, new ContentValues(values));
        return ContentUris.withAppendedId(uri, id);
    }

    /** The id is compared as text, like SQLite's _id = ? with a text argument that is no number. */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        checkEvents(uri, false);
        if (selection == null || !selection.trim().equals("_id = ?") || selectionArgs == null || selectionArgs.length != 1) {
            throw new IllegalArgumentException("Only the selection \" _id = ? \" with one argument is served: " + selection);
        }
        String[] columns = projection != null ? projection : new String[]{"_id"};
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Map.Entry<Long, ContentValues> row : events.entrySet()) {
            if (String.valueOf(row.getKey()).equals(selectionArgs[0])) {
                Object[] values = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    values[i] = columns[i].equals("_id") ? row.getKey() : row.getValue().get(columns[i]);
                }
                cursor.addRow(values);
            }
        }
        return cursor;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        checkEvents(uri, true);
        return events.remove(ContentUris.parseId(uri)) != null ? 1 : 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("update is not served by the calendar stand-in");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private static void checkEvents(Uri uri, boolean withId) {
        List<String> path = uri.getPathSegments();
        if (!AUTHORITY.equals(uri.getAuthority()) || path.isEmpty() || !path.get(0).equals("events")
                || path.size() != (withId ? 2 : 1)) {
            throw new IllegalArgumentException("Only " + (withId ? "events/<id>" : "events") + " is served: " + uri);
        }
    }
}
