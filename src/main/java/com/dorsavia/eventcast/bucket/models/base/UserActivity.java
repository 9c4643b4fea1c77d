/*
 * Realm model for one user's favorite flag on an activity. The boxed Boolean may be null, and
 * ActivityExtended counts null as not favorite.
 */
package com.dorsavia.eventcast.bucket.models.base;

import com.dorsavia.eventcast.bucket.models.special.DatastoreObject;

import io.realm.RealmObject;

public class UserActivity extends RealmObject implements DatastoreObject {
    public Boolean favorite;
    public User user;

    public Boolean realmGet$favorite() {
        return favorite;
    }
}
