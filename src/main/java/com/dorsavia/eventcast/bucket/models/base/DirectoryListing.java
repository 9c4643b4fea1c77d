/*
 * Realm model for a directory listing that holds only links to DirectoryListingPerson entries. The
 * list starts empty rather than null on a new object.
 */
package com.dorsavia.eventcast.bucket.models.base;

import com.dorsavia.eventcast.bucket.models.special.DatastoreObject;

import io.realm.RealmList;
import io.realm.RealmObject;

public class DirectoryListing extends RealmObject implements DatastoreObject {
    public RealmList<DirectoryListingPerson> directoryListingPersons = new RealmList<>();

    public RealmList<DirectoryListingPerson> realmGet$directoryListingPersons() {
        return directoryListingPersons;
    }
}
