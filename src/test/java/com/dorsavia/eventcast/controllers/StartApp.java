/*
 * Seeds Realm with two activities and two accommodations, then points both WeatherHelper URLs at a
 * local MapsWeatherServer and gives the device location permission and a GPS fix. It then starts
 * MainActivity. It polls the main looper until both the temperature and the drive time appear or
 * 15 seconds pass, then prints each laid-out list row's texts. No assertion is made, so the
 * printed rows are the output even when the deadline passes.
 */
package com.dorsavia.eventcast.controllers;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.ViewGroup;

import com.dorsavia.eventcast.bucket.Datastore;
import com.dorsavia.eventcast.bucket.models.base.Accommodation;
import com.dorsavia.eventcast.bucket.models.base.Activity;
import com.dorsavia.eventcast.helpers.WeatherHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import io.realm.Realm;
import standin.MapsWeatherServer;

/**
 * Starts the app with Robolectric as its host and prints the main screen's rows; not part of the
 * test run (see README). Robolectric creates the manifest's application before start() runs; the
 * screen is tall enough for the list to lay out every row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h1280dp")
public class StartApp {

    @Test
    public void start() throws InterruptedException {
        // What a sync from the event's server would bring.
        Realm realm = Datastore.getInstance().realm;
        realm.beginTransaction();
        // Each entry is a kind and a name; the kind picks which model is built.
        String[][] records = {{"activity", "Kayaking"}, {"activity", "Guided hike"}, {"accommodation", "Riverside Inn"}, {"accommodation", "Festival campground"}};
        for (String[] record : records) {
            // Any kind other than "activity" is stored as an accommodation.
            if (record[0].equals("activity")) {
                Activity activity = new Activity();
                // Each record gets a freshly generated id, so no two records share one.
                activity.id = Datastore.generateUUIDVersion1();
                activity.name = record[1];
                realm.copyToRealm(activity);
            } else {
                Accommodation accommodation = new Accommodation();
                accommodation.id = Datastore.generateUUIDVersion1();
                accommodation.name = record[1];
                realm.copyToRealm(accommodation);
            }
        }
        // Committed before the screen is built, so the first query already sees all four records.
        realm.commitTransaction();

        // The URLs must be set before MainActivity is built, or its first requests would not go to
        // this server.
        MapsWeatherServer server = MapsWeatherServer.start();
        WeatherHelper.googleMapsServiceUrl = server.url();
        WeatherHelper.openWeatherMapServiceUrl = server.url();

        // The device's part: location permission, GPS on, and a fix about 13 km north of the venue.
        Application application = RuntimeEnvironment.getApplication();
        // Without this permission the drive time stays a dash and "15 mins" never appears.
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(-89.65);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ArrayList<String> texts = new ArrayList<>();
        long deadline = System.currentTimeMillis() + 15000;
        // Waits for both answers because they arrive independently; the 15-second limit ends the
        // loop even if one never comes.
        while (!(texts.contains("72\u00ba") && texts.contains("15 mins")) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            texts.clear();
            // Only the list's texts are gathered here, not the whole window's.
            MainActivityTest.collectTexts(mainActivity.list, texts);
        }
        // Prints one line per child the list has laid out, so rows beyond the screen's height
        // would not be printed.
        for (int i = 0; i < mainActivity.list.getChildCount(); i++) {
            ArrayList<String> row = new ArrayList<>();
            MainActivityTest.collectTexts(((ViewGroup) mainActivity.list.getChildAt(i)), row);
            System.out.println("ROW " + String.join(" | ", row));
        }
        // Stopped only after printing, so no request is left waiting on a closed server while the
        // loop runs.
        server.stop();
    }
}
