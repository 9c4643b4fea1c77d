/*
 * Realm model for a poll, holding only its id. realmGet$id returns it unchanged.
 */
package com.dorsavia.eventcast.bucket.models.base;

import com.dorsavia.eventcast.bucket.models.special.DatastoreObject;

import io.realm.RealmObject;

public class Poll extends RealmObject implements DatastoreObject {
    public String id;

    public String realmGet$id() {
        return id;
    }
}
