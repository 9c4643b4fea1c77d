/*
 * Detail screen that looks up one accommodation in the shared Realm by the id in its intent and
 * writes that accommodation's name into the layout's name_text view.
 */
package com.dorsavia.eventcast.controllers.vcs.details;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.dorsavia.eventcast.R;
import com.dorsavia.eventcast.bucket.Datastore;
import com.dorsavia.eventcast.bucket.models.base.Accommodation;

/**
 * Started with the extra "accommodationId"; shows that accommodation's name.
 */
public class AccommodationDetailActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        // findFirst gives null when no stored accommodation has that id. The screen must therefore
        // be started with the id of a stored accommodation before its name is read.
        Accommodation accommodation = Datastore.getInstance().realm.where(Accommodation.class).equalTo("id", getIntent().getStringExtra("accommodationId")).findFirst();
        ((TextView) findViewById(R.id.name_text)).setText(accommodation.realmGet$name());
    }
}
