/*
 * Realm model that links one directory entry to people through a list of Person. The list is empty
 * when the object is created.
 */
package com.dorsavia.eventcast.bucket.models.base;

import com.dorsavia.eventcast.bucket.models.special.DatastoreObject;

import io.realm.RealmList;
import io.realm.RealmObject;

public class DirectoryListingPerson extends RealmObject implements DatastoreObject {
    public RealmList<Person> person = new RealmList<>();

    public RealmList<Person> realmGet$person() {
        return person;
    }
}
