// Stand-in for Realm's io.realm.Sort: the sort orders taken by RealmQuery.sort.
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
