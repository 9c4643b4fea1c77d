/*
 * Checks CollectionSectionPart cells for weather and driving time inside a manual
 * CollectionSection. WeatherHelper's geocoding and weather URLs point at a local
 * MapsWeatherServer, locations and provider state come from Robolectric's LocationManager shadow,
 * and MainActivityHelper is given the built activity. Section updates are counted through the
 * section's delegate. Cells are drawn on a laid-out RecyclerView so that their text and icons can
 * be read. Tapping the drive-time cell is traced through its directions, location-settings and
 * permission paths.
 */
package com.dorsavia.eventcast.list.collection_section;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsavia.eventcast.R;
import com.dorsavia.eventcast.helpers.MainActivityHelper;
import com.dorsavia.eventcast.helpers.WeatherHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import standin.MapsWeatherServer;

@RunWith(RobolectricTestRunner.class)
public class CollectionSectionPartTest {
    /**
     * The destination address for both cell types; the server geocodes it.
     */
    static final String EVENT = "200 Festival Way, Springfield";

    MapsWeatherServer server;
    Activity activity;
    Application application;
    ShadowLocationManager locations;
    /**
     * Incremented by the section delegate set in section, and polled by awaitUpdates.
     */
    int updates;

    @Before
    public void setUp() {
        server = MapsWeatherServer.start();
        WeatherHelper.googleMapsServiceUrl = server.url();
        // Both services go to the same server, which is started for each test and stopped in
        // tearDown.
        WeatherHelper.openWeatherMapServiceUrl = server.url();
        application = RuntimeEnvironment.getApplication();
        locations = shadowOf((LocationManager) application.getSystemService(Context.LOCATION_SERVICE));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The part uses this activity for the location permission request that the last test reads
        // from its shadow.
        MainActivityHelper.getInstance().mainActivity = activity;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A manual section holding one part per address, as the main screen builds it. */
    CollectionSection section(String type, String... addresses) {
        CollectionSection section = CollectionSection.manualCollectionSection(type, type);
        ArrayList<Object> parts = new ArrayList<>();
        for (String address : addresses) {
            CollectionSectionPart part = new CollectionSectionPart();
            part.type = type;
            part.address = address;
            part.delegate = section;
            // Setup runs only after type, address and delegate are assigned, because it works from
            // them.
            part.setupAfterVariablesSetTooLazyToPutThemAllInInitializer();
            parts.add(part);
        }
        section.resetManualCollectionSection(parts, new HashMap<>());
        // The delegate is set after the reset, so the counter only sees updates from this point
        // on.
        section.delegate = s -> updates++;
        return section;
    }

    void awaitUpdates(int count) throws InterruptedException {
        // Gives up after ten seconds. The assertion then fails if fewer updates arrived, or if
        // more did.
        long deadline = System.currentTimeMillis() + 10000;
        while (updates < count && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(count, updates);
    }

    /** Draws the section's i-th view model on a RecyclerView and returns its one cell. */
    View cell(CollectionSection section, int i) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(section.objects().get(i).adapter());
        activity.setContentView(list);
        // An exact 900 × 600 measure and layout makes the RecyclerView create and bind its first
        // child; without it getChildAt(0) returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 900, 600);
        return list.getChildAt(0);
    }

    static String text(View cell, int id) {
        return ((TextView) cell.findViewById(id)).getText().toString();
    }

    static Location fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // The location time is set to now, so the location carries a current timestamp.
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /**
     * Fine and coarse location are granted or denied together, and each provider is switched
     * separately.
     */
    void locationState(boolean granted, boolean gps, boolean network) {
        String[] both = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        if (granted) {
            shadowOf(application).grantPermissions(both);
        } else {
            shadowOf(application).denyPermissions(both);
        }
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, network);
    }

    @Test
    public void weatherCellShowsTheLowAndIconForAKnownAddressAndADashForAnUnknownOne() throws Exception {
        // The unknown address is added first, so its cell is index 0 and the event's cell is index
        // 1.
        CollectionSection section = section("currentWeather", "1 Nowhere Lane, Atlantis", EVENT);
        // Only the known address produces an update.
        awaitUpdates(1);

        View known = cell(section, 1);
        assertEquals("72\u00ba", text(known, R.id.temperature_text));
        ImageView icon = known.findViewById(R.id.weather_icon);
        // The sun icon is identified by the resource id its drawable was created from.
        assertEquals(R.drawable.ic_sun, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // The unknown address never geocodes: its low stays null and its delegate is never called.
        long until = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(1, updates);
        View unknown = cell(section, 0);
        // With no low temperature the cell shows a dash before the º character, and no icon is
        // set.
        assertEquals("-\u00ba", text(unknown, R.id.temperature_text));
        assertNull(((ImageView) unknown.findViewById(R.id.weather_icon)).getDrawable());
    }

    @Test
    public void driveTimeCellShowsMinutesFromTheLastFixAndFollowsANewFix() throws Exception {
        // Permission is granted, GPS is on and network is off, so the last GPS location is the
        // origin.
        locationState(true, true, false);
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(39.9, -89.65));
        CollectionSection section = section("drivingTime", EVENT);
        awaitUpdates(1);
        // The stand-in answers 947 s for this origin, rounded down to whole minutes.
        assertEquals("15 mins", text(cell(section, 0), R.id.travel_text));

        // 40.0,-89.6501 is 1748 s away; the cached fix stays at the old origin.
        locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).get(0).onLocationChanged(fix(40.0, -89.6501));
        awaitUpdates(2);
        // 1,748 s is 29.13 minutes, shown as 29.
        assertEquals("29 mins", text(cell(section, 0), R.id.travel_text));
    }

    @Test
    public void tappingDriveTimeOpensDirectionsOrLocationSettingsOrAsksForPermission() {
        locationState(true, true, false);
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(39.9, -89.65));
        // The click path reads the location manager, so this cell is tapped without waiting for
        // any update.
        View cell = cell(section("drivingTime", EVENT), 0);

        cell.performClick();
        Intent directions = shadowOf(application).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // saddr is the last GPS latitude and longitude, and daddr is the event address.
        assertEquals("39.9,-89.65", directions.getData().getQueryParameter("saddr"));
        assertEquals(EVENT, directions.getData().getQueryParameter("daddr"));

        locationState(true, false, true);
        // GPS is off and its last location is cleared, so the origin must come from the network
        // provider.
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(40.0, -89.6501));
        cell.performClick();
        assertEquals("40.0,-89.6501", shadowOf(application).getNextStartedActivity().getData().getQueryParameter("saddr"));

        locationState(true, false, false);
        cell.performClick();
        // With permission but neither provider on, the part shows a dialog and starts no activity.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(application).getNextStartedActivity());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button opens the system location source settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(application).getNextStartedActivity().getAction());

        locationState(false, false, true);
        cell.performClick();
        // A denied permission leads to request code 96 for fine and coarse location, in that
        // order, even with the network provider on.
        assertEquals(96, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
    }
}
