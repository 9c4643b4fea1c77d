package com.dorsavia.eventcast.helpers;

import android.app.Activity;

/**
 * Singleton holding the main screen, which rows start activities and show dialogs on. Set by the
 * main screen when it is created.
 */
public class MainActivityHelper {

    private static MainActivityHelper mainActivityHelper = new MainActivityHelper();
    public Activity mainActivity;

    public static MainActivityHelper getInstance() {
        return mainActivityHelper;
    }
}
