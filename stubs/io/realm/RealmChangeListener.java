// Stand-in for Realm's io.realm.RealmChangeListener: called by the in-memory Realm after a commit.
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T t);
}
