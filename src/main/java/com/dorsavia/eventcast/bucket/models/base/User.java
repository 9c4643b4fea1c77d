/*
 * Realm model for a user that holds a firebaseUserId and a list of audiences. AudienceManager
 * finds the signed-in user's record by firebaseUserId and returns this audiences list.
 */
package com.dorsavia.eventcast.bucket.models.base;

import com.dorsavia.eventcast.bucket.models.special.DatastoreObject;

import io.realm.RealmList;
import io.realm.RealmObject;

public class User extends RealmObject implements DatastoreObject {
    public String firebaseUserId;
    public RealmList<Audience> audiences = new RealmList<>();

    public String realmGet$firebaseUserId() {
        return firebaseUserId;
    }

    public RealmList<Audience> realmGet$audiences() {
        return audiences;
    }
}
