/*
 * Realm model for a person, holding only a last name read through realmGet$lastName.
 */
package com.dorsavia.eventcast.bucket.models.base;

import com.dorsavia.eventcast.bucket.models.special.DatastoreObject;

import io.realm.RealmObject;

public class Person extends RealmObject implements DatastoreObject {
    public String lastName;

    public String realmGet$lastName() {
        return lastName;
    }
}
