/*
 * Wraps one accommodation for a collection section. It supplies an adapter that draws the
 * accommodation and opens the accommodation detail screen when the row is tapped.
 */
package com.dorsavia.eventcast.bucket.models.accommodation;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.dorsavia.eventcast.bucket.models.base.Accommodation;
import com.dorsavia.eventcast.controllers.vcs.details.AccommodationDetailActivity;
import com.dorsavia.eventcast.helpers.MainActivityHelper;
import com.dorsavia.eventcast.list.collection_section.CollectionSection;
import com.dorsavia.eventcast.list.collection_section.CollectionSectionGroup;

import java.io.Serializable;

public class AccommodationVM implements CollectionSection.CollectionSectionCompatibleViewModel {
    CollectionSectionGroup collectionSectionGroup;
    Accommodation accommodation;
    /**
     * Starts false, and only setAsInBubble sets it to true.
     */
    public Boolean isInBubble = false;

    public AccommodationVM(Accommodation accommodation, CollectionSectionGroup collectionSectionGroup) {
        this.accommodation = accommodation;
        this.collectionSectionGroup = collectionSectionGroup;
    }

    @Override
    public void setAsInBubble() {
        this.isInBubble = true;
    }
    @Override
    public RecyclerView.Adapter adapter() {
        Log.d("MEDIOCREBOYZ", "2");
        // Builds a fresh adapter on every call, bound to this view model.
        return new AccommodationAdapter(this);
    }

    @Override
    public void wasSelected() {
        //set up intent
        Intent intent = new Intent(MainActivityHelper.getInstance().mainActivity, AccommodationDetailActivity.class);
        // The detail activity is launched from the main activity held by MainActivityHelper, with
        // the accommodation's id under the extra key accommodationId; that activity must read the
        // same key.
        intent.putExtra("accommodationId", (Serializable) accommodation.realmGet$id());

        //start new activity
        MainActivityHelper.getInstance().mainActivity.startActivity(intent);
        Log.d("AccommodationVM", "was selected");
    }
}
