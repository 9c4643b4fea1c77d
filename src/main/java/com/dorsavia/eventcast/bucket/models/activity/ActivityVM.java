/*
 * Reads one activity's display values once, at construction: its id, its name, a thumbnail URL and
 * a favorite flag, for ActivityAdapter to draw. It opens the activity detail screen when the row
 * is tapped. Because these values are read only once, later changes to the activity show only in a
 * newly built view model.
 */
package com.dorsavia.eventcast.bucket.models.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.dorsavia.eventcast.bucket.models.base.Activity;
import com.dorsavia.eventcast.bucket.models.base.UserActivity;
import com.dorsavia.eventcast.controllers.vcs.details.ActivityDetailActivity;
import com.dorsavia.eventcast.helpers.MainActivityHelper;
import com.dorsavia.eventcast.list.collection_section.CollectionSection;
import com.dorsavia.eventcast.list.collection_section.CollectionSectionGroup;

import java.io.Serializable;
import java.util.ArrayList;

public class ActivityVM implements CollectionSection.CollectionSectionCompatibleViewModel {
    CollectionSectionGroup collectionSectionGroup;
    Activity activity;
    String activityId;
    String name;
    String thumbnailUrl;
    ArrayList<String> additionalBadgeTitles;
    boolean favorite;
    public Boolean isInBubble = false;

    public ActivityVM(Activity activity, CollectionSectionGroup collectionSectionGroup) {
        this.activity = activity;
        this.activityId = activity.realmGet$id();
        this.collectionSectionGroup = collectionSectionGroup;

        // A null name becomes an empty string, so the row's text is never null.
        this.name = activity.realmGet$name() != null ? activity.realmGet$name() : "";

        if (activity.realmGet$thumbnailImgixPath() != null) {
            // Asks for a 300 by 300 image by appending width and height query parameters to the
            // host and the stored path; with no path, the URL stays null.
            thumbnailUrl = "https://images.example" + activity.realmGet$thumbnailImgixPath() + "?w=300&h=300";
        } else {
            thumbnailUrl = null;
        }

        // favorite state comes from the first user activity, if any
        Boolean isFavorite = false;
        // Only the first related user activity decides the flag; a null entry or a null favorite
        // value counts as not favorite.
        if (activity.realmGet$userActivities().size() > 0) {
            UserActivity userActivity = activity.realmGet$userActivities().first();
            if (userActivity != null && userActivity.realmGet$favorite() != null && userActivity.realmGet$favorite()) {
                isFavorite = true;
            }
        }

        this.favorite = isFavorite;
    }

    @Override
    public void setAsInBubble() {
        this.isInBubble = true;
    }

    @Override
    public RecyclerView.Adapter adapter() {
        return new ActivityAdapter(this);
    }

    @Override
    public void wasSelected() {
            //set up intent
            Intent intent = new Intent(MainActivityHelper.getInstance().mainActivity, ActivityDetailActivity.class);
            // Passes the id taken at construction under the extra key activityId.
            intent.putExtra("activityId", (Serializable) activityId);
            //start new activity
            MainActivityHelper.getInstance().mainActivity.startActivity(intent);
    }
}
