package com.dorsavia.eventcast.application;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventCastApplicationTest {

    /**
     * Robolectric creates the manifest's application and runs its onCreate (Bugsnag, Realm,
     * Firebase, OneSignal, Flurry) before the test; a throw there fails the test.
     */
    @Test
    public void startRunsEverySdkAndKeepsTheApplicationContext() {
        Application application = RuntimeEnvironment.getApplication();
        assertTrue(application instanceof EventCastApplication);
        assertSame(application.getApplicationContext(), EventCastApplication.getContext());
    }
}
