/*
 * Drives one sub-item of a collection section. Of its fields, only type and address affect
 * behaviour here. After the caller has filled the fields, the setup method creates a weather
 * helper or a driving-distance helper depending on type. That helper's callbacks are forwarded to
 * the part's delegate, and object() builds a fresh view model from the helper's current values
 * each time it is asked. Setup has to run before object() is called for these two types, because
 * object() reads the helper without a null check.
 */
package com.dorsavia.eventcast.list.collection_section;

import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.dorsavia.eventcast.application.EventCastApplication;
import com.dorsavia.eventcast.helpers.DrivingDistanceHelper;
import com.dorsavia.eventcast.helpers.WeatherHelper;
import com.dorsavia.eventcast.models.collection_section_compatable.current_weather.CurrentWeatherVM;
import com.dorsavia.eventcast.models.collection_section_compatable.driving_time.DrivingTimeVM;
import com.dorsavia.eventcast.tree.models.other.TreeAction;
import com.dorsavia.eventcast.tree.models.other.TreeBucketQuery;

import java.util.ArrayList;
import java.util.Date;

/**
 * This simplify wrapper for each subcomponent in a collection section (not the top level, which are CollectionSection)
 */
public class CollectionSectionPart implements WeatherHelper.WeatherHelperDelegate, DrivingDistanceHelper.DrivingDistanceHelperDelegate {
    String title;

    String paragraph;

    String iconUrl;

    String imageUrl;

    float aspectRatio;

    float imageHeight;

    String amountRaised;

    int datastoreObjectCVCNumber;

    Date countdownDate;

    ArrayList<String> countdownSections = new ArrayList<>();

    String linkUrl;

    String textColor;

    String backgroundColor;

    String textAlignment;

    int amountPerRow;

    TreeAction action;

    TreeBucketQuery bucketQuery;

    String dayType;

    int sortOrder = 0;

    public String address;
    public String type;

    WeatherHelper weatherHelper;
    DrivingDistanceHelper drivingDistanceHelper;

    public CollectionSectionPartDelegate delegate;

    /**
     * A null type throws here. A type that is neither string creates no helper. A null address is
     * passed on as an empty string.
     */
    public void setupAfterVariablesSetTooLazyToPutThemAllInInitializer() {
        if (this.type.equals("currentWeather")) {
            weatherHelper = new WeatherHelper(this.address != null ? this.address : "", this);
        } else if (this.type.equals("drivingTime")) {
            Log.d("RobinDrive", "obvi created");
            drivingDistanceHelper = new DrivingDistanceHelper(this.address != null ? this.address: "", this);
        }
    }

    /**
     * For a part that is no longer shown: its helper stops fetching.
     */
    public void stopUpdates() {
        // Both helpers are null-checked because a part has at most one of them, or none.
        if (weatherHelper != null) {
            weatherHelper.stopUpdates();
        }
        if (drivingDistanceHelper != null) {
            drivingDistanceHelper.stopUpdates();
        }
    }

    @Override
    public void weatherUpdated(WeatherHelper weatherHelper) {
        // delegate is dereferenced without a null check, so it must be set before the helper can
        // call back.
        this.delegate.collectionSectionPartDidUpdate(this);
    }

    @Override
    public void distanceUpdated(DrivingDistanceHelper drivingDistanceHelper) {
        this.delegate.collectionSectionPartDidUpdate(this);
    }

    public interface CollectionSectionPartDelegate {
        void collectionSectionPartDidUpdate(CollectionSectionPart collectionSectionPart);
    }

    CollectionSection.CollectionSectionCompatibleViewModel object() {
        // A missing low or high reading is shown as "-", while condition is passed on even when it
        // is null.
        if (this.type.equals("currentWeather")) {
            return new CurrentWeatherVM(weatherHelper.low != null ? weatherHelper.low : "-", weatherHelper.high != null ? weatherHelper.high : "-", weatherHelper.condition);
        } else if (this.type.equals("drivingTime")) {
            // The flag is true only when both fine and coarse location are denied. If either one
            // is granted, the flag is false.
            if (ActivityCompat.checkSelfPermission(EventCastApplication.getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(EventCastApplication.getContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return new DrivingTimeVM(drivingDistanceHelper.distanceInMinutes, true, this.address);
            } else {
                return new DrivingTimeVM(drivingDistanceHelper.distanceInMinutes, false, this.address);
            }
        }
        return null;
    }
}
