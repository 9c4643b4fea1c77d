/*
 * Realm model for a notification that holds only its links to NotificationAudience records. The
 * list starts empty on a new object.
 */
package com.dorsavia.eventcast.bucket.models.base;

import com.dorsavia.eventcast.bucket.models.special.DatastoreObject;

import io.realm.RealmList;
import io.realm.RealmObject;

public class Notification extends RealmObject implements DatastoreObject {
    public RealmList<NotificationAudience> notificationAudiences = new RealmList<>();

    public RealmList<NotificationAudience> realmGet$notificationAudiences() {
        return notificationAudiences;
    }
}
