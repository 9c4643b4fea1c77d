package com.dorsavia.eventcast.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.dorsavia.eventcast.application.EventCastApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.time.Instant;
import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class TimeHelperTest {
    private final TimeHelper timeHelper = TimeHelper.getInstance();

    private static Date at(String instant) {
        return Date.from(Instant.parse(instant));
    }

    @After
    public void resetZone() {
        timeHelper.setTimezone("America/New_York");
        timeHelper.timezoneString = null;
    }

    /**
     * The clock is the wall clock (new Date()), which the looper's fake time does not move, so a
     * tick lands on second 0 only by chance: the minute count is checked against the ticks that
     * read second 0.
     */
    @Test
    public void startedTicksBroadcastEverySecondAndTheMinuteOnlyOnSecondZero() {
        Context context = EventCastApplication.getContext();
        timeHelper.context = context;
        final int[] counts = new int[3]; // second broadcasts, minute broadcasts, ticks on second 0
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (intent.getAction().equals("timeMinuteChanged")) {
                    counts[1]++;
                    return;
                }
                counts[0]++;
                Calendar tick = Calendar.getInstance(timeHelper.timeZone());
                tick.setTime(timeHelper.currentTime());
                if (tick.get(Calendar.SECOND) == 0) {
                    counts[2]++;
                }
            }
        };
        IntentFilter filter = new IntentFilter("timeSecondChanged");
        filter.addAction("timeMinuteChanged");
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
        try {
            timeHelper.startTimeNotifications();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertEquals(3, counts[0]);
            assertEquals(counts[2], counts[1]);
        } finally {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        }
    }

    @Test
    public void datesFollowTheAppZone() {
        timeHelper.timezoneString = null;
        assertEquals("America/New_York", timeHelper.timeZone().getID());
        // 23:00 on 9 March and 01:00 on 10 March in New York, one UTC day.
        Date early = at("2026-03-10T03:00:00Z");
        Date late = at("2026-03-10T05:00:00Z");
        assertFalse(timeHelper.isInSameDay(early, late));
        assertTrue(timeHelper.isInSameDay(late, at("2026-03-11T03:00:00Z")));
        // Saturday 14 March 22:00 in New York is Sunday in UTC, a new week there.
        assertTrue(timeHelper.isInSameWeek(at("2026-03-14T12:00:00Z"), at("2026-03-15T02:00:00Z")));
        assertFalse(timeHelper.isInSameWeek(at("2026-03-14T12:00:00Z"), at("2026-03-15T05:00:00Z")));
        assertFalse(timeHelper.isInSameYear(at("2026-01-01T03:00:00Z"), at("2026-01-01T12:00:00Z")));
        assertTrue(timeHelper.isInSameYear(at("2026-01-01T03:00:00Z"), at("2025-12-31T12:00:00Z")));
        assertEquals(at("2026-03-09T04:00:00Z"), TimeHelper.startOfDayForDate(early));
        // Noon stays noon across the switch to summer time on 8 March: 23 hours pass.
        assertEquals(at("2026-03-08T16:00:00Z"), timeHelper.addDaysToDate(at("2026-03-07T17:00:00Z"), 1));
        assertEquals(at("2026-03-15T16:00:00Z"), timeHelper.addWeeksToDate(at("2026-03-01T17:00:00Z"), 2));
        assertEquals(at("2026-03-10T04:30:00Z"), timeHelper.addingTimeInterval(early, 90, Calendar.MINUTE));

        timeHelper.setTimezone("Asia/Tokyo");
        assertEquals("12:00 PM", timeHelper.hourMinutePeriodFormatter.format(early));
        assertTrue(timeHelper.isInSameDay(early, late));
        // 05:00 on Wednesday 11 March in Tokyo is still Tuesday the 10th in UTC.
        Date evening = at("2026-03-10T20:00:00Z");
        assertEquals("Tuesday", timeHelper.dayOfWeekDateFormatterUTC.format(evening));
        assertEquals("10", timeHelper.dayOfMonthDateFormatter2UTC.format(evening));
        assertEquals("11", timeHelper.dayOfMonthDateFormatter2.format(evening));
    }
}
