/*
 * Starts MainActivity from the application context whenever a OneSignal notification is opened.
 * The open result is not read, so every notification leads to the same screen.
 */
package com.dorsavia.eventcast.application;

import android.app.Application;
import android.content.Intent;

import com.dorsavia.eventcast.controllers.MainActivity;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

/**
 * Opening a notification brings the main screen up, starting it when it is not running.
 */
public class MyNotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {
    Application application;

    public MyNotificationOpenedHandler(Application application) {
        this.application = application;
    }

    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        Intent intent = new Intent(application, MainActivity.class);
        // NEW_TASK is needed because the intent is started from an Application rather than an
        // Activity. REORDER_TO_FRONT brings a MainActivity already in the task forward instead of
        // stacking another one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        application.startActivity(intent);
    }
}
