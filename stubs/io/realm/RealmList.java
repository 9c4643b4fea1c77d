// Stand-in for Realm's io.realm.RealmList: a plain in-memory ArrayList used for model to-many
// fields and lists of values.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
    public RealmList() {
    }

    public E first() {
        if (isEmpty()) {
            throw new IndexOutOfBoundsException("The list is empty.");
        }
        return get(0);
    }
}
