/*
 * Detail screen that finds the Activity whose id equals the "activityId" extra in the shared Realm
 * and shows its name in name_text. It extends android.app.Activity by its full name because
 * Activity here refers to the model class.
 */
package com.dorsavia.eventcast.controllers.vcs.details;

import android.os.Bundle;
import android.widget.TextView;

import com.dorsavia.eventcast.R;
import com.dorsavia.eventcast.bucket.Datastore;
import com.dorsavia.eventcast.bucket.models.base.Activity;

/**
 * Started with the extra "activityId"; shows that activity's name.
 */
public class ActivityDetailActivity extends android.app.Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        // findFirst gives null when no stored activity has that id, so the caller must pass the id
        // of a stored activity.
        Activity activity = Datastore.getInstance().realm.where(Activity.class).equalTo("id", getIntent().getStringExtra("activityId")).findFirst();
        ((TextView) findViewById(R.id.name_text)).setText(activity.realmGet$name());
    }
}
