/*
 * Keeps an estimated driving time, in whole minutes, from the device's GPS position to one fixed
 * address and reports each new value to a delegate. Requests go to the Distance Matrix endpoint
 * under WeatherHelper.googleMapsServiceUrl through one shared Volley queue. Three paths send a
 * request: the constructor, each "timeMinuteChanged" local broadcast (TimeHelper sends these), and
 * each GPS location update. The constructor and minute paths use the last cached fix, and location
 * updates use the new fix. stopUpdates ends the broadcast and GPS paths and stops the queue.
 */
package com.dorsavia.eventcast.helpers;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.dorsavia.eventcast.application.EventCastApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class DrivingDistanceHelper implements  LocationListener {

    /**
     * Destination as free text; it is percent-encoded into every request and is not changed after
     * construction.
     */
    String address;
    /**
     * Location service, used both to read the cached GPS fix and to receive live updates.
     */
    LocationManager lm;

    BroadcastReceiver timeMinuteChangedReceiver;
    /** One queue for all of this helper's requests, made (and started) by the first one. */
    RequestQueue queue;

    DrivingDistanceHelperDelegate delegate;

    /**
     * Last duration in whole minutes. It is 0 until the first response with a route, and it keeps
     * its last value when a request fails.
     */
    public int distanceInMinutes;

    /**
     * Set once a response contains a route element.
     */
    boolean firstDistanceReceived = false;

    /**
     * Called from the response listener, which Volley runs on the main thread. The delegate reads
     * distanceInMinutes from the helper it is passed.
     */
    public interface DrivingDistanceHelperDelegate {
        void distanceUpdated(DrivingDistanceHelper drivingDistanceHelper);
    }


    /**
     * Starts work at once: a request from the cached fix, the minute receiver, and GPS updates
     * when a location permission is held. All of these stay active until stopUpdates is called.
     */
    public DrivingDistanceHelper(String address, DrivingDistanceHelperDelegate delegate) {

        lm = (LocationManager) EventCastApplication.getContext().getSystemService(Context.LOCATION_SERVICE);

        this.address = address;
        this.delegate = delegate;

        // Runs before the receiver is registered, so a value can arrive without waiting for the
        // first minute tick. With no cached fix nothing is sent until one of the other paths
        // fires.
        getDistance();

        this.timeMinuteChangedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                timeMinuteChanged();
            }
        };

        // Recalculate the driving time on every "timeMinuteChanged" broadcast.
        LocalBroadcastManager.getInstance(EventCastApplication.getContext()).registerReceiver(this.timeMinuteChangedReceiver, new IntentFilter("timeMinuteChanged"));

        // Returns early only when both permissions are missing. The helper then has only minute
        // ticks, and those also need a cached fix.
        if (ActivityCompat.checkSelfPermission(EventCastApplication.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(EventCastApplication.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        } else {
            // GPS updates come at most every 10 s and only after 10 m of movement. Before Android
            // 12 GPS needs fine location, so coarse alone gets no updates.
            try {
                lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000L, 10.0F, this);
            } catch (SecurityException e) {
                // Left without updates.
            }
        }


    }

    /**
     * Each minute tick repeats the cached-fix lookup, so a new request goes out every minute even
     * when the device does not move.
     */
    void timeMinuteChanged() {
        getDistance();
    }

    /**
     * For a helper that is no longer shown: no more minute or GPS updates, so no more requests.
     */
    public void stopUpdates() {
        LocalBroadcastManager.getInstance(EventCastApplication.getContext()).unregisterReceiver(timeMinuteChangedReceiver);
        lm.removeUpdates(this);
        if (queue != null) {
            queue.stop();
        }
    }

    /**
     * Uses the last cached GPS fix. Does nothing when GPS is off, both location permissions are
     * missing, or no fix is cached yet, and when only coarse location is granted before Android 12.
     */
    void getDistance() {

        Log.d("DistanceDebug", "here 657");

        if(lm != null) {

            Log.d("DistanceDebug", "inside1");

            boolean gps_enabled = false;
            // Any failure here leaves gps_enabled false, so no request is sent.
            try
            {
                gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                Log.d("DistanceDebug", "slip13");
            }

            if (gps_enabled) {

                Log.d("DistanceDebug", "inside2");

                if (ActivityCompat.checkSelfPermission(EventCastApplication.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(EventCastApplication.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    Log.d("DistanceDebug", "slip134");
                    return;
                }
                Location loc = null;
                try {
                    loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                } catch (SecurityException e) {
                    // Left without a fix.
                }

                if (loc != null) {


                    // The address is percent-encoded, so '1 Main St & Co' goes as
                    // '1%20Main%20St%20%26%20Co'.
                    String url = WeatherHelper.googleMapsServiceUrl + "/maps/api/distancematrix/json?origins="+loc.getLatitude()+","+loc.getLongitude()+"&destinations="+Uri.encode(address)+"&mode=driving&key=YOUR_GOOGLE_MAPS_API_KEY";

                    // Made lazily, so a helper that never gets a fix never creates a queue.
                    // Volley.newRequestQueue also starts the queue.
                    if (queue == null) {
                        queue = Volley.newRequestQueue(EventCastApplication.getContext());
                    }


                    Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {

                                Log.d("DistanceDebug", "inside5:" + url);

                                // Expects rows[0].elements[0].duration.value in seconds, because
                                // one origin and one destination give one row with one element. A
                                // missing key or an empty array throws JSONException, which is
                                // logged and leaves distanceInMinutes unchanged.
                                Object resultsObject = response.getJSONArray("rows").get(0);
                                Log.d("DistanceDebug", "inside6:" + response);
                                if (resultsObject instanceof JSONObject) {
                                    Object routesObject = ((JSONObject) resultsObject).getJSONArray("elements").get(0);
                                    if (routesObject instanceof JSONObject) {

                                        JSONObject route = (JSONObject) routesObject;
                                        firstDistanceReceived = true;

                                        Log.d("DistanceDebug", "time - " + route.getJSONObject("duration").getInt("value"));
                                        // Integer division truncates: a duration of 754 s gives 12
                                        // minutes, and anything under 60 s gives 0.
                                        DrivingDistanceHelper.this.distanceInMinutes = ((route.getJSONObject("duration").getInt("value")/60));

                                        delegate.distanceUpdated(DrivingDistanceHelper.this);
                                    } else {
                                        Log.d("DistanceDebug", "slip1");
                                    }
                                } else {
                                    Log.d("DistanceDebug", "slip2");
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.d("DistanceDebug", "slip3");
                            }
                        }
                    };
                    // Network and HTTP errors are only printed, and the delegate is not called.
                    Response.ErrorListener errorListener = error -> error.printStackTrace();

                    JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url, null, listener, errorListener);


                    // Requests are neither cancelled nor merged. When minute and location requests
                    // overlap, each one that completes calls the delegate, and the last to arrive
                    // sets the value.
                    queue.add(jsonRequest);
                } else Log.d("DistanceDebug", "slip1542");
            } else Log.d("DistanceDebug", "outside");
        } else Log.d("DistanceDebug", "slip1shit");



    }



    /**
     * Runs for each GPS update and builds the same request from the new fix, without the GPS and
     * permission checks that getDistance makes. The response is handled the same way as in
     * getDistance.
     */
    @Override
    public void onLocationChanged(@NonNull Location loc) {
        String url = WeatherHelper.googleMapsServiceUrl + "/maps/api/distancematrix/json?origins="+loc.getLatitude()+","+loc.getLongitude()+"&destinations="+Uri.encode(address)+"&mode=driving&key=YOUR_GOOGLE_MAPS_API_KEY";

        if (queue == null) {
            queue = Volley.newRequestQueue(EventCastApplication.getContext());
        }


        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    Log.d("DistanceDebug", "inside5");

                    Object resultsObject = response.getJSONArray("rows").get(0);
                    Log.d("DistanceDebug", "inside6");
                    if (resultsObject instanceof JSONObject) {
                        Object routesObject = ((JSONObject)resultsObject).getJSONArray("elements").get(0);
                        if (routesObject instanceof JSONObject) {

                            JSONObject route = (JSONObject) routesObject;
                            firstDistanceReceived = true;

                            Log.d("DistanceDebug", "time - " + route.getJSONObject("duration").getInt("value"));
                            DrivingDistanceHelper.this.distanceInMinutes = ((route.getJSONObject("duration").getInt("value")/60));

                            delegate.distanceUpdated(DrivingDistanceHelper.this);
                        } else {
                            Log.d("DistanceDebug", "slip1");
                        }
                    } else {
                        Log.d("DistanceDebug", "slip2");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("DistanceDebug", "slip3");
                }
            }
        };
        Response.ErrorListener errorListener = error -> error.printStackTrace();

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url, null, listener, errorListener);


        queue.add(jsonRequest);
    }

    /**
     * These LocationListener callbacks need no action, because getDistance checks whether GPS is
     * enabled on each call.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(@NonNull String provider) {

    }

    @Override
    public void onProviderDisabled(@NonNull String provider) {

    }


}
