package com.dorsavia.eventcast.bucket.models.special;

/**
 * What every stored model is. Realm models must extend RealmObject directly, so this is an
 * interface rather than a base class.
 */
public interface DatastoreObject {
}
