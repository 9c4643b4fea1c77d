/*
 * Backs the driving-time cell and turns a tap into a maps directions request. wasSelected first
 * checks that a GPS or network location provider is on, and otherwise offers a dialog that opens
 * the location settings. It then needs fine or coarse location permission; if neither is granted
 * it requests both and returns, so the user must tap again once permission is granted. With a
 * permission and a last known fix, it opens a maps URL from that fix to the address, while the
 * permission callback only logs.
 */
package com.dorsavia.eventcast.models.collection_section_compatable.driving_time;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.dorsavia.eventcast.application.EventCastApplication;
import com.dorsavia.eventcast.helpers.MainActivityHelper;
import com.dorsavia.eventcast.list.collection_section.CollectionSection;
import com.dorsavia.eventcast.list.collection_section.CollectionSectionGroup;

public class DrivingTimeVM implements CollectionSection.CollectionSectionCompatibleViewModel, ActivityCompat.OnRequestPermissionsResultCallback {
    public Boolean isInBubble = false;
    /**
     * The adapter shows a negative minutes value as a blank, and shows a dash instead of any
     * minutes while trackingNeedsEnabled is set.
     */
    int minutes;
    boolean trackingNeedsEnabled;
    String address;

    CollectionSectionGroup collectionSectionGroup;

    public DrivingTimeVM(int minutes, boolean trackingNeedsEnabled, String address) {
        this.minutes = minutes;
        this.trackingNeedsEnabled = trackingNeedsEnabled;
        this.address = address;
    }

    @Override
    public RecyclerView.Adapter adapter() {
        return new DrivingTimeAdapter(this);
    }

    @Override
    public void setAsInBubble() {
        isInBubble = true;
    }

    @Override
    public void wasSelected() {
        LocationManager lm = (LocationManager) EventCastApplication.getContext().getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;
        // A null LocationManager makes the tap do nothing.
        if (lm != null) {
            // Each provider check is wrapped on its own, so an exception counts that provider as
            // off and the other is still checked.
            try {
                gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!gps_enabled && !network_enabled) {
                // The dialog is built on the main activity held by MainActivityHelper, since an
                // alert dialog needs an activity window.
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivityHelper.getInstance().mainActivity);
                builder.setMessage("We need access to your location to be able to give you directions.");


                builder.setPositiveButton("Open Settings",
                        (dialogInterface, i) -> {
                            Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            // The settings screen is started from the application context, which
                            // on Android needs FLAG_ACTIVITY_NEW_TASK.
                            myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            EventCastApplication.getContext().startActivity(myIntent);
                        });

                // Cancel only closes the dialog.
                builder.setNegativeButton("Cancel", (dialogInterface, i) -> {
                });

                builder.show();
            } else {

                // Permission is requested only when both are missing; with coarse alone granted
                // the code goes on.
                if (ActivityCompat.checkSelfPermission(EventCastApplication.getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(EventCastApplication.getContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // Request code 96 is the one onRequestPermissionsResult checks for.
                    ActivityCompat.requestPermissions(MainActivityHelper.getInstance().mainActivity, new String[] {
                            android.Manifest.permission.ACCESS_FINE_LOCATION,
                            android.Manifest.permission.ACCESS_COARSE_LOCATION
                    }, 96);

                    // Nothing waits for the answer; directions open only on a later tap.
                    return;
                }

                // The GPS provider's last fix, else the network provider's. Before Android 12 GPS
                // needs fine location. If there is no fix, the tap does nothing and shows no
                // message.
                Location loc = null;
                try {
                    loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                } catch (SecurityException e) {
                    // Coarse location alone: the network provider's fix is used.
                }
                if (loc == null) {
                    loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
                if (loc != null) {
                    double myLat = loc.getLatitude();
                    double myLng = loc.getLongitude();

                    // Percent-encoded, so "12 Main St & Co" goes as "12%20Main%20St%20%26%20Co".
                    String destination = Uri.encode(address);

                    // Coordinates go in as Java's decimal form of each double, e.g. 40.5 and -73.9
                    // give saddr=40.5,-73.9.
                    String url = "http://maps.google.com/maps?saddr="+myLat+","+myLng+"&daddr="+destination;

                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    // Also started from the application context, so the new-task flag is needed
                    // here as well.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    EventCastApplication.getContext().startActivity(intent);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes are ignored.
        if (requestCode == 96) {
            // An empty result array counts as not granted. Index 0 is the first permission
            // requested (fine location). Either way the result is only logged.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d("DriveTime", "We got it baby");
                //we got it

            } else {
                Log.d("DriveTime", "We don't have it lol");
                //we don't got it
            }
        }
    }
}
