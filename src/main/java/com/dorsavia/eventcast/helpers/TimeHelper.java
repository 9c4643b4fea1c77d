/*
 * Holds the app's chosen time zone and applies it to shared date formatters and to calendar
 * arithmetic. It also drives a clock that broadcasts every second and every minute. setTimezone
 * stores the zone id and pushes it into the formatters and the shared calendar, and timeZone()
 * falls back to America/New_York when none is set. startTimeNotifications schedules a repeating
 * one-second task that updates the cached time and sends "timeSecondChanged" and
 * "timeMinuteChanged" local broadcasts through the context field, so that field must be set first.
 * The comparison and add methods build fresh Calendars in the app zone and follow its day
 * boundaries and daylight-saving rules.
 */
package com.dorsavia.eventcast.helpers;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeHelper {

    private static TimeHelper timeHelper = new TimeHelper();
    public String timezoneString;
    /**
     * Time of the latest tick; null until the first tick after startTimeNotifications.
     */
    Date time;

    /**
     * Used for every broadcast; must be set before the first tick.
     */
    public Context context;

    public static TimeHelper getInstance() {
        return timeHelper;
    }

    private TimeHelper() {
    }

    /**
     * The formatters use the device's default locale for month and day names, and the device zone
     * until setTimezone is called.
     */
    public SimpleDateFormat monthDayYearDateFormatter = new SimpleDateFormat("MMMM dd, yyyy");
    public SimpleDateFormat hourMinutePeriodFormatter = new SimpleDateFormat("h:mm a");
    public SimpleDateFormat hourMinuteSecondMilisecondPeriodFormatter = new SimpleDateFormat("h:mm ss.SSSS a");
    public SimpleDateFormat monthDayYearHourMinutePeriodDateFormatter = new SimpleDateFormat("MMMM dd yyyy h:mm a");
    public SimpleDateFormat monthDayYearHourMinutePeriodDateFormatter2 = new SimpleDateFormat("MMMM dd yyyy h:mm a");
    public SimpleDateFormat monthDayHourMinutePeriodDateFormatter = new SimpleDateFormat("MMMM dd – h:mm a");

    public SimpleDateFormat dayDateFormatter = new SimpleDateFormat("EEEE, MMMM dd");
    public SimpleDateFormat dayDateFormatter2 = new SimpleDateFormat("EEEE, dd");

    public SimpleDateFormat dateFormatter = new SimpleDateFormat("MMMM dd");
    public SimpleDateFormat dayOfMonthDateFormatter = new SimpleDateFormat("dd");
    public SimpleDateFormat dayOfMonthDateFormatter2 = new SimpleDateFormat("d");
    public SimpleDateFormat monthFormatter = new SimpleDateFormat("MMMM");
    public SimpleDateFormat dayOfWeekDateFormatter = new SimpleDateFormat("EEEE");
    public SimpleDateFormat shortDayOfWeekDateFormatter = new SimpleDateFormat("EE");
    public SimpleDateFormat dayOfWeekMonthDayHourMinutePeriodDateFormatter = new SimpleDateFormat("EEEE, MMMM dd @ h:mm a");
    public SimpleDateFormat yearFormatter = new SimpleDateFormat("yyyy");
    /**
     * setTimezone sets these two to UTC instead of the app zone.
     */
    public SimpleDateFormat dayOfWeekDateFormatterUTC = new SimpleDateFormat("EEEE");
    public SimpleDateFormat dayOfMonthDateFormatter2UTC = new SimpleDateFormat("d");

    /**
     * Shared with timeSecondChanged, which reads the second field from it in the app zone once
     * setTimezone has run.
     */
    public Calendar calendar = Calendar.getInstance();


    /**
     * Must run on a thread with a Looper, because new Handler() binds to the calling thread's
     * Looper. Each call starts another repeating chain, so calling twice doubles the ticks.
     */
    public void startTimeNotifications() {



        time = new Date();
        Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            public void run() {

                //Every second
                timeSecondChanged();



                // Re-posts itself, so ticks go on while the thread's Looper runs, and nothing here
                // stops them.
                handler.postDelayed(this, 1000);
            }
        }, 1000);



    }

    /**
     * The cached tick time, which can be up to about a second old, not a fresh reading.
     */
    public Date currentTime() {
        return time;
    }


    /**
     * An unknown id gives GMT from TimeZone.getTimeZone, so a misspelt id puts every formatter on
     * GMT.
     */
    public void setTimezone(String timezoneString) {
        this.timezoneString = timezoneString;
        TimeZone timeZone = timeZone();

        if ( timeZone!=null ) {
            this.monthDayYearDateFormatter.setTimeZone(timeZone);
            this.hourMinutePeriodFormatter.setTimeZone(timeZone);
            this.hourMinuteSecondMilisecondPeriodFormatter.setTimeZone(timeZone);
            this.monthDayYearHourMinutePeriodDateFormatter.setTimeZone(timeZone);
            this.monthDayYearHourMinutePeriodDateFormatter2.setTimeZone(timeZone);
            this.monthDayHourMinutePeriodDateFormatter.setTimeZone(timeZone);
            this.dayDateFormatter.setTimeZone(timeZone);
            this.dayDateFormatter2.setTimeZone(timeZone);
            this.dateFormatter.setTimeZone(timeZone);
            this.dayOfMonthDateFormatter.setTimeZone(timeZone);
            this.dayOfMonthDateFormatter2.setTimeZone(timeZone);
            this.monthFormatter.setTimeZone(timeZone);
            this.dayOfWeekDateFormatter.setTimeZone(timeZone);
            this.shortDayOfWeekDateFormatter.setTimeZone(timeZone);
            this.dayOfWeekMonthDayHourMinutePeriodDateFormatter.setTimeZone(timeZone);
            this.yearFormatter.setTimeZone(timeZone);
            this.dayOfWeekDateFormatterUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
            this.dayOfMonthDateFormatter2UTC.setTimeZone(TimeZone.getTimeZone("UTC"));

            this.calendar.setTimeZone(timeZone);
        }
    }

    /**
     * Compares year and day of year in the app zone. Example in America/New_York: 23:30 and 00:30
     * the next morning are different days, though only one hour apart.
     */
    public Boolean isInSameDay(Date date1, Date date2) {


        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();

        cal1.setTimeZone(timeHelper.timeZone());
        cal2.setTimeZone(timeHelper.timeZone());

        cal1.setTime(date1);
        cal2.setTime(date2);
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * WEEK_OF_YEAR follows the locale's first day of the week. Dates of one week are less than eight
     * days apart, so two days either side of New Year in one week compare as the same week, and
     * late December and early January of one year, both numbered week 1, do not.
     */
    public Boolean isInSameWeek(Date date1, Date date2) {


        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();

        cal1.setTimeZone(timeHelper.timeZone());
        cal2.setTimeZone(timeHelper.timeZone());

        cal1.setTime(date1);
        cal2.setTime(date2);

        return Math.abs(date1.getTime() - date2.getTime()) < 8 * 24 * 60 * 60 * 1000L &&
                cal1.get(Calendar.WEEK_OF_YEAR) == cal2.get(Calendar.WEEK_OF_YEAR);

    }

    public Boolean isInSameYear(Date date1, Date date2) {

        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();

        cal1.setTimeZone(timeHelper.timeZone());
        cal2.setTimeZone(timeHelper.timeZone());

        cal1.setTime(date1);
        cal2.setTime(date2);
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);

    }

    /**
     * Adding days keeps the wall-clock time, so a one-day step across a daylight-saving change is
     * 23 or 25 hours. Negative counts go backwards.
     */
    public Date addDaysToDate(Date originalDate, Integer daysToAdd) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTimeZone(timeHelper.timeZone());
        cal1.setTime(originalDate);
        cal1.add(Calendar.DATE, daysToAdd);
        return cal1.getTime();
    }

    public Date addWeeksToDate(Date originalDate, Integer weeksToAdd) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTimeZone(timeHelper.timeZone());
        cal1.setTime(originalDate);
        cal1.add(Calendar.WEEK_OF_YEAR, weeksToAdd);
        return cal1.getTime();
    }

    /**
     * interval is a Calendar field constant. Example: addingTimeInterval(d, 90, Calendar.MINUTE)
     * adds 90 minutes and carries into the hour.
     */
    public Date addingTimeInterval(Date originalDate, Integer timeToAdd, int interval) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTimeZone(timeHelper.timeZone());
        cal1.setTime(originalDate);

        cal1.add(interval, timeToAdd);
        return cal1.getTime();
    }

    /**
     * Builds a new TimeZone from the stored id on each call.
     */
    public TimeZone timeZone() {
        if (this.timezoneString != null)
            return TimeZone.getTimeZone(this.timezoneString);
        return TimeZone.getTimeZone("America/New_York");
    }

    /**
     * The minute broadcast fires on a tick whose second field is 0 in the app zone, or on the first
     * tick of a minute that the previous tick was not in, since Handler delays drift.
     */
    public void timeSecondChanged() {

        Date previousTime = time;
        time = new Date();

        calendar.setTime(time);
        int seconds = calendar.get(Calendar.SECOND);

        Intent intent = new Intent("timeSecondChanged");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        if (seconds == 0 || (previousTime != null && time.getTime() / 60000 != previousTime.getTime() / 60000)) {
            Intent intent2 = new Intent("timeMinuteChanged");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent2);
        }

    }

    /**
     * Midnight at the start of the date's day in the app zone. Example: 15:20 in New York maps to
     * 00:00 of the same New York day. The method is static but still reads the singleton's zone.
     */
    public static Date startOfDayForDate(Date date) {
        Calendar cal = Calendar.getInstance(TimeHelper.getInstance().timeZone());
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }


}
