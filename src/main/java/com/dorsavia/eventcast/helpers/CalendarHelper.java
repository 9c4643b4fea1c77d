/*
 * Copies an app Event into the device calendar and tracks the calendar rows it creates by id.
 * addEventToCalendar checks calendar permissions and then either calls actuallyAddEventToCalendar
 * or asks the activity for them. The insert path first looks up the ids already stored for the
 * event and inserts a new row only when none of them still exists and both dates are set. Stored
 * ids carry this device's ANDROID_ID and an en dash in front of the row id, and every lookup
 * strips that prefix before querying, so ids written on another device match no row here. The ids
 * list belongs to the caller and is extended in place.
 */
package com.dorsavia.eventcast.helpers;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.dorsavia.eventcast.application.EventCastApplication;
import com.dorsavia.eventcast.bucket.models.base.Event;

import io.realm.RealmList;

public class CalendarHelper {

    /**
     * Both read and write calendar permissions must be granted, since the insert path also queries
     * existing rows. Without them this call only starts the system permission request and adds
     * nothing; the answer reaches the activity's onRequestPermissionsResult with request code 1.
     */
    public void addEventToCalendar(Event event, RealmList<String> calendarEventIds, Activity activity) {
        Context context = EventCastApplication.getContext();

        if ( ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED ) {
            actuallyAddEventToCalendar(event, calendarEventIds);
        } else {
            Log.d("Calendar", "Permissions check failed 1");
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR}, 1);
        }
    }

    /**
     * Created when the class loads; getInstance returns this one object.
     */
    private static CalendarHelper calendarHelper = new CalendarHelper();

    public static CalendarHelper getInstance() {
        return calendarHelper;
    }

    /**
     * Checks no permissions itself; only the insert's SecurityException is caught and logged. Each
     * stored id has this device's "<ANDROID_ID>–" prefix stripped before the lookup, as in the
     * deletion. The new row's full id is added to calendarEventIds when that list is given.
     */
    public void actuallyAddEventToCalendar(Event event, RealmList<String> calendarEventIds) {

        Context context = EventCastApplication.getContext();
        ContentResolver contentResolver = context.getContentResolver();

        // Set when any one stored id still matches a calendar row, which skips the insert.
        // Example: ids [<ANDROID_ID>–42] with row 42 deleted from the calendar gives false, so a
        // new row is added; with row 42 present nothing is added.
        Boolean eventStillExists = false;
        if (calendarEventIds != null) {
            for (String calendarEventId : calendarEventIds) {
                Log.d("GOGODOLLS", "->"  + calendarEventId);
                calendarEventId = calendarEventId.replace(android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID) + '–', "");
                String projection[] = {"_id"};
                // This URI is the provider's events table, the same one as
                // CalendarContract.Events.CONTENT_URI, and the id is bound as a selection
                // argument. An id that still carries another device's prefix matches no row.
                Cursor cursor = context.getContentResolver().query(Uri.parse("content://com.android.calendar/events"), projection, " _id = ? ", new String[]{calendarEventId}, null);

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        eventStillExists = true;
                        Log.d("GOGODOLLS", "Foundddddd");
                    }
                    cursor.close();
                }
            }
        }

        // Events without a start or an end are never written, whatever the lookup found.
        if ((eventStillExists == false) && (event.realmGet$startDate() != null) && (event.realmGet$endDate() != null)) {
            ContentValues contentValues = new ContentValues();
            // DTSTART and DTEND take epoch milliseconds, so the dates go in as absolute instants;
            // EVENT_TIMEZONE only sets the zone the event belongs to.
            contentValues.put(CalendarContract.Events.DTSTART, event.realmGet$startDate().getTime());
            contentValues.put(CalendarContract.Events.DTEND, event.realmGet$endDate().getTime());
            contentValues.put(CalendarContract.Events.TITLE, event.realmGet$name());
            contentValues.put(CalendarContract.Events.DESCRIPTION, event.realmGet$information());
            // Always targets the calendar whose row id is 1.
            contentValues.put(CalendarContract.Events.CALENDAR_ID, 1);
            // The app's zone from TimeHelper, which is America/New_York when none has been set.
            contentValues.put(CalendarContract.Events.EVENT_TIMEZONE, TimeHelper.getInstance().timeZone().getID());


            try {
                Uri result = contentResolver.insert(CalendarContract.Events.CONTENT_URI, contentValues);
                // The provider gives null when it stored nothing; no id is kept then.
                if (result == null) {
                    return;
                }

                String androidId = android.provider.Settings.Secure.getString(EventCastApplication.getContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

                // Example: an insert URI ending in /events/42 stores "<ANDROID_ID>–42". The en
                // dash here must match the one stripped in every lookup.
                String finalEventId =  androidId + '–' + result.getLastPathSegment();
                Log.d("Calendar", "ID: " + result.getLastPathSegment());
                if (calendarEventIds != null) {
                    calendarEventIds.add(finalEventId);
                }
            } catch (SecurityException e) {
                Log.d("Calendar", "Security Exception");
            }
        }
    }

    /**
     * For each stored id, strips this device's prefix, checks that the row still exists and then
     * deletes it by id. Ids from other devices match no row and are skipped. The list itself is
     * not changed, so the stored ids stay as they were.
     */
    public void deleteCalendarEventsWithIdsFromCalendarForEvent(RealmList<String> calendarEventIds, Event event) {
        Context context = EventCastApplication.getContext();
        ContentResolver contentResolver = context.getContentResolver();

        for (String calendarEventFullId : calendarEventIds) {
            String androidId = android.provider.Settings.Secure.getString(EventCastApplication.getContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
            String calendarEventId = calendarEventFullId.replace(androidId+'–', "");

            try {
                String projection[] = {"_id"};
                Cursor cursor = context.getContentResolver().query(Uri.parse("content://com.android.calendar/events"), projection, " _id = ? ", new String[]{calendarEventId}, null);

                if (cursor.moveToFirst()) {
                    long eventID = Long.parseLong(calendarEventId);
                    Uri deleteEventUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventID);
                    contentResolver.delete(deleteEventUri, null, null);
                }
                cursor.close();
            } catch (Error error) {
            }
        }
    }

    /**
     * Returns true at the first stored id whose row still exists in the events table of any
     * calendar, since the query has no calendar filter. An empty list gives false. Ids that keep
     * another device's prefix never count.
     */
    public Boolean calendarEventIdsDoesContainIdThatExistsInDefaultCalendar(RealmList<String> calendarEventIds) {
        for (String calendarEventFullId : calendarEventIds) {
            String androidId = android.provider.Settings.Secure.getString(EventCastApplication.getContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
            String calendarEventId = calendarEventFullId.replace(androidId+'–', "");

            String projection[] = {"_id"};
            Cursor cursor = EventCastApplication.getContext().getContentResolver().query(Uri.parse("content://com.android.calendar/events"), projection, " _id = ? ", new String[]{calendarEventId}, null);
            boolean found = cursor.moveToFirst();
            cursor.close();
            if (found) {
                return true;
            }
        }
        return false;
    }

}
