package com.dorsavia.eventcast.bucket.models.extra.activity;

import com.dorsavia.eventcast.bucket.Datastore;
import com.dorsavia.eventcast.bucket.models.activity.ActivityVM;
import com.dorsavia.eventcast.bucket.models.base.Activity;
import com.dorsavia.eventcast.bucket.models.base.User;
import com.dorsavia.eventcast.bucket.models.base.UserActivity;
import com.dorsavia.eventcast.list.collection_section.CollectionSection;
import com.dorsavia.eventcast.list.collection_section.CollectionSectionGroup;

import io.realm.Realm;

/**
 * Gives an Activity its row in a collection section, and toggles its favorite.
 */
public class ActivityExtended implements CollectionSection.CollectionSectionCompatibleObject {
    Activity activity;

    public ActivityExtended(Activity activity) {
        this.activity = activity;
    }

    @Override
    public CollectionSection.CollectionSectionCompatibleViewModel viewModel(int vmNumber, CollectionSectionGroup collectionSectionGroup) {
        return new ActivityVM(activity, collectionSectionGroup);
    }

    /**
     * Flips the favorite of the first user activity, the one ActivityVM reads, with a null flag
     * counting as not favorite. With no user activity it adds one for the user (who may be null)
     * that is favorite.
     */
    public void toggleFavorited(User user) {
        Realm realm = Datastore.getInstance().realm;
        realm.beginTransaction();
        if (activity.realmGet$userActivities().size() > 0) {
            UserActivity userActivity = activity.realmGet$userActivities().first();
            userActivity.favorite = !(userActivity.realmGet$favorite() != null && userActivity.realmGet$favorite());
        } else {
            UserActivity userActivity = new UserActivity();
            userActivity.favorite = true;
            userActivity.user = user;
            activity.realmGet$userActivities().add(realm.copyToRealm(userActivity));
        }
        realm.commitTransaction();
    }
}
