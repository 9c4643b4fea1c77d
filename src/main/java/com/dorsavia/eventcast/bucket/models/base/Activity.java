/*
 * Realm model for an activity with an id, a name, a thumbnailImgixPath and the UserActivity
 * records that carry its favorite flag. extendedClass wraps it in an ActivityExtended, which
 * builds its row and toggles the favorite.
 */
package com.dorsavia.eventcast.bucket.models.base;

import com.dorsavia.eventcast.bucket.models.extra.activity.ActivityExtended;
import com.dorsavia.eventcast.bucket.models.special.DatastoreObject;

import io.realm.RealmList;
import io.realm.RealmObject;

public class Activity extends RealmObject implements DatastoreObject {
    public String id;
    public String name;
    public String thumbnailImgixPath;
    /**
     * ActivityExtended reads only the first element and appends one when the list is empty. The
     * initializer gives a new unmanaged Activity an empty list rather than null.
     */
    public RealmList<UserActivity> userActivities = new RealmList<>();

    public String realmGet$id() {
        return id;
    }

    public String realmGet$name() {
        return name;
    }

    public String realmGet$thumbnailImgixPath() {
        return thumbnailImgixPath;
    }

    public RealmList<UserActivity> realmGet$userActivities() {
        return userActivities;
    }

    /**
     * Called by name through reflection in CollectionSection.objects(), so it must stay public.
     */
    public ActivityExtended extendedClass() {
        return new ActivityExtended(this);
    }
}
