// Stand-in for Realm's io.realm.RealmObject: the base class of the model classes. Objects are
// stored as they are by the in-memory Realm, so nothing is needed here.
package io.realm;

public abstract class RealmObject {
}
