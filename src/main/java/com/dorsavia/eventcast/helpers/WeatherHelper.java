/*
 * Fetches current weather for a street address in two chained Volley requests. The Google
 * geocoding service turns the address into latitude and longitude, and the OpenWeatherMap weather
 * endpoint for that point supplies a temperature and an icon code. The constructor fires the first
 * fetch at once and registers for the local "timeMinuteChanged" broadcast, which repeats the fetch
 * each time it arrives. Results are stored in the public condition, low and high fields and
 * announced through WeatherHelperDelegate.weatherUpdated; stopUpdates unregisters the receiver and
 * stops the shared request queue. JSON and network errors are only printed, leaving earlier values
 * in place.
 */
package com.dorsavia.eventcast.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.dorsavia.eventcast.application.EventCastApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class WeatherHelper {
    /** Runs and tests point this at the stand-in server. */
    public static String googleMapsServiceUrl = "https://maps.googleapis.com";
    /** Runs and tests point this at the stand-in server. */
    public static String openWeatherMapServiceUrl = "http://api.openweathermap.org";

    /**
     * A null address turns every fetch into a no-op, so no request is ever sent.
     */
    String address = null;
    WeatherHelperDelegate delegate;
    /**
     * Null until the first successful weather response; after that each field keeps its last value
     * if a later fetch fails.
     */
    public WeatherCondition condition = null;
    /**
     * Whole-number strings, e.g. "72".
     */
    public String low = null;
    public String high = null;
    BroadcastReceiver timeMinuteChangedReceiver;
    /** One queue for all of this helper's requests, made (and started) by the first fetch. */
    RequestQueue requestQueue;


    /**
     * The delegate is stored before the first fetch because the response callback calls it without
     * a null check.
     */
    public WeatherHelper(String address, WeatherHelperDelegate delegate) {
        this.address = address;
        this.delegate = delegate;

        // Returns at once; the response arrives later through Volley's callback, which runs on the
        // main thread.
        this.getLatestWeather();

        timeMinuteChangedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                timeMinuteChanged();
            }
        };

        LocalBroadcastManager.getInstance(EventCastApplication.getContext()).registerReceiver(timeMinuteChangedReceiver, new IntentFilter("timeMinuteChanged"));
    }

    /**
     * One full geocode-then-weather round trip per broadcast, so a fetch that fails simply waits
     * for the next minute.
     */
    void timeMinuteChanged() {
        this.getLatestWeather();
    }

    /**
     * For a helper that is no longer shown: no more minute refreshes, so no more requests.
     */
    public void stopUpdates() {
        // The receiver is always registered by the constructor, so unregistering it here does not
        // depend on any earlier fetch.
        LocalBroadcastManager.getInstance(EventCastApplication.getContext()).unregisterReceiver(timeMinuteChangedReceiver);
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    void getLatestWeather() {
        // With a null address no queue is created, so requestQueue stays null and stopUpdates
        // skips stopping it.
        if (address != null) {
            // The weather request is later added to this same queue from inside the geocode
            // callback.
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(EventCastApplication.getContext());
            }

            String encodedAddress;
            try {
                // Form encoding turns spaces into "+" and escapes other reserved characters, e.g.
                // "1 Main St, Apt 2" becomes "1+Main+St%2C+Apt+2".
                encodedAddress = URLEncoder.encode(address, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // Fallback that only swaps spaces for "+", leaving other characters as they are.
                encodedAddress = address.replaceAll(" ", "+");
            }

            String geocodeURLString = googleMapsServiceUrl + "/maps/api/geocode/json?address=" + encodedAddress + "&key=YOUR_GOOGLE_MAPS_API_KEY";
            JsonObjectRequest geocodeJsonObjectRequest = new JsonObjectRequest
                    (Request.Method.GET, geocodeURLString, null, response -> {
                        try {
                            // Only the first geocode match is used; an empty or missing "results"
                            // array throws JSONException, which is caught below, so no weather
                            // request is sent.
                            Object firstObject = response.getJSONArray("results").get(0);
                            if (firstObject instanceof JSONObject) {

                                JSONObject geometry = ((JSONObject)firstObject).getJSONObject("geometry");
                                JSONObject location = geometry.getJSONObject("location");
                                double latDouble = location.getDouble("lat");
                                double lngDouble = location.getDouble("lng");

                                // units=imperial makes the temperature Fahrenheit.
                                String weatherURLString = openWeatherMapServiceUrl + "/data/2.5/weather?lat=" + latDouble + "&lon=" + lngDouble + "&units=imperial&appid=YOUR_OPENWEATHERMAP_APP_ID";
                                JsonObjectRequest weatherJsonObjectRequest = new JsonObjectRequest
                                        (Request.Method.GET, weatherURLString, null, response2 -> {
                                            try {
                                                // The cast truncates toward zero: 72.9 gives 72 and
                                                // -3.7 gives -3.
                                                int lowTempInt = (int)response2.getJSONObject("main").getDouble("temp");
                                                int highTempInt = (int)response2.getJSONObject("main").getDouble("temp");

                                                low = Integer.toString(lowTempInt);
                                                high = Integer.toString(highTempInt);

                                                // If this step throws, low and high are already
                                                // updated but weatherUpdated is not called.
                                                JSONArray weatherArray = response2.getJSONArray("weather");
                                                Object weatherArrayFirstObject = weatherArray.get(0);
                                                // When the first entry is not a JSON object,
                                                // condition keeps its previous value and the
                                                // delegate is still called.
                                                if (weatherArrayFirstObject instanceof JSONObject) {
                                                    String iconString = ((JSONObject)weatherArrayFirstObject).getString("icon");
                                                    // Icon codes the switch does not list fall to the
                                                    // default and show as ClearSkyDay.
                                                    switch (iconString) {
                                                        case "01d": /* clear sky day */
                                                            condition = WeatherCondition.ClearSkyDay;
                                                            break;

                                                        case "01n": /* clear sky night */
                                                            condition = WeatherCondition.ClearSkyNight;
                                                            break;

                                                        case "02d": /* few clouds day */
                                                            condition = WeatherCondition.FewCloudsDay;
                                                            break;

                                                        case "02n": /* few clouds night */
                                                            condition = WeatherCondition.FewCloudsNight;
                                                            break;

                                                        case "03d": /* scattered clouds day */
                                                            condition = WeatherCondition.ScatteredCloudsDay;
                                                            break;

                                                        case "03n": /* scattered clouds night */
                                                            condition = WeatherCondition.ScatteredCloudsNight;
                                                            break;

                                                        case "04d": /* broken clouds day */
                                                            condition = WeatherCondition.BrokenCloudsDay;
                                                            break;

                                                        case "04n": /* broken clouds night */
                                                            condition = WeatherCondition.BrokenCloudsNight;
                                                            break;

                                                        case "09d": /* shower rain day */
                                                            condition = WeatherCondition.ShowerRainDay;
                                                            break;

                                                        case "09n": /* shower rain night */
                                                            condition = WeatherCondition.ShowerRainNight;
                                                            break;

                                                        case "10d": /* rain day */
                                                            condition = WeatherCondition.RainDay;
                                                            break;

                                                        case "10n": /* rain night */
                                                            condition = WeatherCondition.RainNight;
                                                            break;

                                                        case "11d": /* thunderstorm day */
                                                            condition = WeatherCondition.ThunderstormDay;
                                                            break;

                                                        case "11n": /* thunderstorm night */
                                                            condition = WeatherCondition.ThunderstormNight;
                                                            break;

                                                        case "13d": /* snow day */
                                                            condition = WeatherCondition.SnowDay;
                                                            break;

                                                        case "13n": /* snow night */
                                                            condition = WeatherCondition.SnowNight;
                                                            break;

                                                        case "50d": /* mist day */
                                                            condition = WeatherCondition.MistDay;
                                                            break;

                                                        case "50n": /* mist night */
                                                            condition = WeatherCondition.MistNight;
                                                            break;

                                                        default:
                                                            condition = WeatherCondition.ClearSkyDay;
                                                            break;
                                                    }
                                                }

                                                // Called after every parsed weather response, even
                                                // when none of the values changed.
                                                delegate.weatherUpdated(this);


                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }, Throwable::printStackTrace);

                                // The weather request is added only after the geocode reply
                                // arrives, so the two requests always run in sequence.
                                requestQueue.add(weatherJsonObjectRequest);
                                return;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }, Throwable::printStackTrace);
            requestQueue.add(geocodeJsonObjectRequest);
        }

    }

    /**
     * Each constant carries a camelCase string form, e.g. RainNight has "rainNight".
     */
    public enum WeatherCondition {
        ClearSkyDay("clearSkyDay"),
        ClearSkyNight("clearSkyNight"),
        FewCloudsDay("fewCloudsDay"),
        FewCloudsNight("fewCloudsNight"),
        ScatteredCloudsDay("scatteredCloudsDay"),
        ScatteredCloudsNight("scatteredCloudsNight"),
        BrokenCloudsDay("brokenCloudsDay"),
        BrokenCloudsNight("brokenCloudsNight"),
        ShowerRainDay("showerRainDay"),
        ShowerRainNight("showerRainNight"),
        RainDay("rainDay"),
        RainNight("rainNight"),
        ThunderstormDay("thunderstormDay"),
        ThunderstormNight("thunderstormNight"),
        SnowDay("snowDay"),
        SnowNight("snowNight"),
        MistDay("mistDay"),
        MistNight("mistNight");

        public String stringValue;

        WeatherCondition(String value) {
            stringValue = value;
        }

        /**
         * Linear, case-sensitive search over the constants' strings: "rainNight" gives RainNight,
         * "RainNight" gives null, and a null argument throws NullPointerException from equals.
         */
        public static WeatherCondition getEnumFromString(String stringValue) {
            for (WeatherCondition val : WeatherCondition.values()) {
                if (stringValue.equals(val.stringValue)) {
                    return val;
                }
            }

            return null;
        }
    }

    public interface WeatherHelperDelegate {
        /**
         * Called on the main thread once new values have been stored in the helper's public
         * fields.
         */
        void weatherUpdated(WeatherHelper helper);
    }
}
