/*
 * Starts the app-wide services once, when the process creates the application. Keeps the
 * application context in a static field, so classes that have no context of their own, such as the
 * row adapters, can reach it. Realm.init runs before any default Realm instance is requested, as
 * the inline note requires.
 */
package com.dorsavia.eventcast.application;

import android.content.Context;
import android.support.multidex.MultiDexApplication;

import com.bugsnag.android.Bugsnag;
import com.flurry.android.FlurryAgent;
import com.google.firebase.database.FirebaseDatabase;
import com.dorsavia.eventcast.R;
import com.onesignal.OneSignal;

import io.realm.Realm;

public class EventCastApplication extends MultiDexApplication {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, so getContext already returns this context for anything the later
        // initializers trigger. Any call made before onCreate runs gets null.
        context = getApplicationContext();

        // Initialize bugsnag
        Bugsnag.init(this);
        // Initialize realm - this needs to be done BEFORE Realm.getDefaultInstance() is ever called
        Realm.init(this);
        // Enable Firebase Database disk persistence
        FirebaseDatabase.getInstance().setPersistenceEnabled(true);
        // Initialize OneSignal
        OneSignal.startInit(this).inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification).setNotificationOpenedHandler(new MyNotificationOpenedHandler(this)).unsubscribeWhenNotificationsAreDisabled(true).init();
        // Initialize FlurryAgent
        new FlurryAgent.Builder().withLogEnabled(true).withCaptureUncaughtExceptions(true).withContinueSessionMillis(10L).withLogLevel(0).build(this, this.getResources().getString(R.string.flurry_app_id));
    }

    public static Context getContext(){
        return context;
    }
}
