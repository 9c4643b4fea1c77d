/*
 * Checks the calendar helper singleton against a content provider registered under the calendar
 * authority. Adding an event inserts one row and records an id built from the device id. Adding
 * again while that row exists inserts nothing, and deleting removes the row. Without calendar
 * permissions the helper asks the activity for them instead. An event missing either date, or one
 * the provider will not store, adds no id. Each test gets a fresh provider and a freshly built
 * activity from setUp.
 */
package com.dorsavia.eventcast.helpers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;

import com.dorsavia.eventcast.application.EventCastApplication;
import com.dorsavia.eventcast.bucket.models.base.Event;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Date;

import io.realm.RealmList;
import standin.CalendarProviderStandIn;

@RunWith(RobolectricTestRunner.class)
public class CalendarHelperTest {
    /**
     * Permissions are granted on this application's shadow, and rowExists reads through its
     * resolver, so both see the same provider the helper writes to.
     */
    private final Application application = RuntimeEnvironment.getApplication();
    private Activity activity;

    @Before
    public void setUp() {
        // The device's calendar provider; the app's manifest does not declare it.
        Robolectric.setupContentProvider(CalendarProviderStandIn.class, "com.android.calendar");
        // The helper receives this activity and requests permissions from it, which is where the
        // second test looks for the request.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Builds an unmanaged Event with a fixed name and information, so the tests differ only in
     * which dates are null.
     */
    private static Event event(Date startDate, Date endDate) {
        Event event = new Event();
        event.name = "Harvest Fair";
        event.information = "Gates open at noon";
        event.startDate = startDate;
        event.endDate = endDate;
        return event;
    }

    /**
     * Returns true when the events table has a row whose _id equals the given id, found by moving
     * the cursor to its first result.
     */
    private boolean rowExists(String id) {
        Cursor cursor = application.getContentResolver().query(Uri.parse("content://com.android.calendar/events"),
                new String[]{"_id"}, " _id = ? ", new String[]{id}, null);
        return cursor.moveToFirst();
    }

    private void grantCalendar() {
        // Grants write and read together, the same pair, in the same order, that the helper
        // requests when they are missing.
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR);
    }

    @Test
    public void addedEventIsFoundOnceAndDeleted() {
        grantCalendar();
        // The end date is 7,200,000 ms after the start, two hours, so both dates the helper needs
        // are present.
        Event event = event(new Date(1780000000000L), new Date(1780007200000L));
        RealmList<String> ids = new RealmList<>();
        // The expected id is this ANDROID_ID, the dash in the literal below, then the provider's
        // row id; the first insert into the fresh provider gets row 1.
        String androidId = Settings.Secure.getString(EventCastApplication.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);

        CalendarHelper.getInstance().addEventToCalendar(event, ids, activity);
        assertEquals(1, ids.size());
        assertEquals(androidId + "–1", ids.get(0));
        assertTrue(rowExists("1"));
        // Returns true because the stored id's row, row 1, is still present.
        assertTrue(CalendarHelper.getInstance().calendarEventIdsDoesContainIdThatExistsInDefaultCalendar(ids));

        // The stored id still matches its row, so a second add inserts nothing.
        CalendarHelper.getInstance().addEventToCalendar(event, ids, activity);
        assertEquals(1, ids.size());
        assertFalse(rowExists("2"));

        // Deletion is driven by the stored ids; afterwards row 1 is gone.
        CalendarHelper.getInstance().deleteCalendarEventsWithIdsFromCalendarForEvent(ids, event);
        assertFalse(rowExists("1"));
        // No id now names a row that exists, whatever the list still holds.
        assertFalse(CalendarHelper.getInstance().calendarEventIdsDoesContainIdThatExistsInDefaultCalendar(ids));
    }

    @Test
    public void withoutPermissionItAsksTheActivityAndAddsNothing() {
        RealmList<String> ids = new RealmList<>();
        // No permissions are granted here, so the helper must request them rather than insert.
        CalendarHelper.getInstance().addEventToCalendar(event(new Date(1780000000000L), new Date(1780007200000L)), ids, activity);

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The helper uses request code 1 for the calendar permission request.
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR}, request.requestedPermissions);
        assertTrue(ids.isEmpty());
        assertFalse(rowExists("1"));
    }

    /** A calendar that stores nothing, as when there is no calendar with row id 1. */
    public static class RefusingCalendar extends CalendarProviderStandIn {
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Returning null gives the helper no new row id, so it has nothing to record.
            return null;
        }
    }

    @Test
    public void eventWithoutBothDatesOrRefusedByTheCalendarAddsNothing() {
        grantCalendar();
        RealmList<String> ids = new RealmList<>();
        // The first event has no end date and the second, on the next line, has no start date;
        // neither reaches the provider.
        CalendarHelper.getInstance().addEventToCalendar(event(new Date(1780000000000L), null), ids, activity);
        CalendarHelper.getInstance().addEventToCalendar(event(null, new Date(1780007200000L)), ids, activity);

        assertTrue(ids.isEmpty());
        assertFalse(rowExists("1"));
        // Permissions were granted, so skipping these events must not trigger a permission request
        // either.
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // Registering under the same authority replaces the provider for the rest of this test
        // with one whose insert returns null.
        Robolectric.setupContentProvider(RefusingCalendar.class, "com.android.calendar");
        CalendarHelper.getInstance().addEventToCalendar(event(new Date(1780000000000L), new Date(1780007200000L)), ids, activity);
        // A complete event with permissions granted still leaves ids empty when the insert yields
        // no Uri.
        assertTrue(ids.isEmpty());
    }
}
