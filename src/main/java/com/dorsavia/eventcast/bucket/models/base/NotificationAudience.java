/*
 * Realm model that ties a notification to its audiences through a list of Audience. The list
 * starts empty.
 */
package com.dorsavia.eventcast.bucket.models.base;

import com.dorsavia.eventcast.bucket.models.special.DatastoreObject;

import io.realm.RealmList;
import io.realm.RealmObject;

public class NotificationAudience extends RealmObject implements DatastoreObject {
    public RealmList<Audience> audience = new RealmList<>();

    public RealmList<Audience> realmGet$audience() {
        return audience;
    }
}
