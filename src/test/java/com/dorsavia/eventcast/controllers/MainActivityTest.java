/*
 * Drives MainActivity against the local MapsWeatherServer. The @Before and @After methods point
 * both WeatherHelper URLs at the server and stop it afterwards. The tests seed Realm, poll the
 * main looper in real time until asynchronous answers are drawn, and compare the screen's text in
 * tree order. The minute-tick test sends the same local broadcast the screen listens for. It
 * checks that repeated ticks do not add request threads and that a destroyed screen stops
 * redrawing. collectTexts and the looper helpers are static so StartApp can reuse them.
 */
package com.dorsavia.eventcast.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;
import com.dorsavia.eventcast.R;
import com.dorsavia.eventcast.application.MyNotificationOpenedHandler;
import com.dorsavia.eventcast.bucket.Datastore;
import com.dorsavia.eventcast.bucket.models.base.Accommodation;
import com.dorsavia.eventcast.bucket.models.base.Activity;
import com.dorsavia.eventcast.helpers.MainActivityHelper;
import com.dorsavia.eventcast.helpers.WeatherHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.Arrays;

import io.realm.Realm;
import standin.MapsWeatherServer;

/**
 * A 1280dp-tall screen so the list lays out every row, not just those in a smaller window.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h1280dp")
public class MainActivityTest {
    MapsWeatherServer server;

    @Before
    public void pointTheAppAtTheStandInServices() {
        // Started before any screen is built, so the first weather and drive-time requests go to
        // this server.
        server = MapsWeatherServer.start();
        WeatherHelper.googleMapsServiceUrl = server.url();
        WeatherHelper.openWeatherMapServiceUrl = server.url();
    }

    @After
    public void stopTheStandInServices() {
        server.stop();
    }

    @Test
    public void mainScreenShowsTheThreeHeadersAndARowForEachStoredRecordAndLaterRecords() throws InterruptedException {
        Realm realm = Datastore.getInstance().realm;
        realm.beginTransaction();
        // Stored out of name order so the assertion below also checks sorting.
        for (String name : new String[]{"Kayaking", "Hiking"}) {
            Activity activity = new Activity();
            activity.id = name;
            activity.name = name;
            realm.copyToRealm(activity);
        }
        Accommodation accommodation = new Accommodation();
        accommodation.id = "inn";
        accommodation.name = "Riverside Inn";
        realm.copyToRealm(accommodation);
        realm.commitTransaction();

        MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The screen registers itself with MainActivityHelper during setup.
        assertSame(mainActivity, MainActivityHelper.getInstance().mainActivity);

        // The weather cell shows "-º" until the stand-in's answer redraws the list; the drive
        // time shows a dash while there is no location permission.
        ArrayList<String> texts = new ArrayList<>();
        long deadline = System.currentTimeMillis() + 10000;
        // Polls for up to 10 seconds. Each pass runs pending main-looper work, gives the network
        // threads 20 ms, then collects the texts again.
        while (!texts.contains("72\u00ba") && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            texts.clear();
            collectTexts(mainActivity.findViewById(android.R.id.content), texts);
        }
        // Hiking comes before Kayaking even though it was stored second, so the activity rows are
        // sorted by name. The dash after the temperature is an en dash, the drive time shown
        // without location permission.
        assertEquals(Arrays.asList("Getting there", "72\u00ba", "\u2013", "Activities", "Hiking", "Kayaking", "Accommodations", "Riverside Inn"), texts);
        // A width above zero means the temperature and travel cells were laid out, not just
        // present with text.
        assertTrue(((View) mainActivity.findViewById(R.id.temperature_text).getParent()).getWidth() > 0);
        assertTrue(((View) mainActivity.findViewById(R.id.travel_text).getParent()).getWidth() > 0);

        // What a sync brings once the screen is up.
        realm.beginTransaction();
        Activity archery = new Activity();
        archery.id = "Archery";
        archery.name = "Archery";
        realm.copyToRealm(archery);
        realm.commitTransaction();
        // One idle is enough because the Realm change reaches the list without any network wait;
        // Archery then sorts first.
        shadowOf(Looper.getMainLooper()).idle();
        texts.clear();
        collectTexts(mainActivity.findViewById(android.R.id.content), texts);
        assertEquals(Arrays.asList("Getting there", "72\u00ba", "\u2013", "Activities", "Archery", "Hiking", "Kayaking", "Accommodations", "Riverside Inn"), texts);
    }

    /**
     * Counts live Volley dispatcher threads anywhere in the JVM, so a rise between two calls means
     * new request queues were started.
     */
    static int volleyThreads() {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof NetworkDispatcher || thread instanceof CacheDispatcher) {
                count++;
            }
        }
        return count;
    }

    static void minuteTick() throws InterruptedException {
        // Sent through LocalBroadcastManager with the action the screen registers for; the 500 ms
        // of looper time lets the resulting requests and redraws run.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent("timeMinuteChanged"));
        runMainLooperFor(500);
    }

    /**
     * Runs the main looper in 20 ms steps until the real-time period ends, so work posted from
     * other threads also gets handled.
     */
    static void runMainLooperFor(long millis) throws InterruptedException {
        long until = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void minuteTicksKeepOneRequestQueuePerHelperAndAClosedScreenStopsUpdating() throws InterruptedException {
        Application application = RuntimeEnvironment.getApplication();
        // Permission, an enabled GPS provider and a last known fix, so the screen requests
        // location updates and asks for a drive time.
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager locations = shadowOf((LocationManager) application.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(-89.65);
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();

        // Weather and drive time keep one queue of threads each, however many minutes pass.
        minuteTick();
        // The baseline is taken after one tick, once both helpers have had a chance to start their
        // queues.
        int threads = volleyThreads();
        minuteTick();
        minuteTick();
        // Less than or equal rather than equal, because dispatcher threads may end between calls.
        assertTrue(volleyThreads() <= threads);

        controller.destroy();
        // Destroying the screen must remove every GPS listener it registered.
        assertTrue(locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        // Snapshot of rowsAdapter.firstViewType. The asserted equality below means neither the
        // tick nor the new record changed it after destroy.
        int redraws = controller.get().rowsAdapter.firstViewType;
        minuteTick();
        Realm realm = Datastore.getInstance().realm;
        realm.beginTransaction();
        // An empty Accommodation is enough to fire a Realm change notification.
        realm.copyToRealm(new Accommodation());
        realm.commitTransaction();
        runMainLooperFor(1000);
        assertEquals(redraws, controller.get().rowsAdapter.firstViewType);
    }

    @Test
    public void openingANotificationBringsTheMainScreenUp() {
        Application application = RuntimeEnvironment.getApplication();
        // A null result is passed; the handler still starts MainActivity from the application
        // context.
        new MyNotificationOpenedHandler(application).notificationOpened(null);

        Intent started = shadowOf(application).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }

    /**
     * Depth-first and in child order, so the list matches what is on screen from top to bottom.
     * Any TextView subclass, Button included, counts as a text, and its children are not searched.
     */
    static void collectTexts(View view, ArrayList<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
