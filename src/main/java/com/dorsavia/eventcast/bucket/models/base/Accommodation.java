/*
 * Realm model for an accommodation with an id, a display name and a thumbnailImgixPath. The
 * realmGet$ methods return the fields unchanged, and extendedClass wraps the object so a
 * collection section can turn it into a row.
 */
package com.dorsavia.eventcast.bucket.models.base;

import com.dorsavia.eventcast.bucket.models.extra.accommodation.AccommodationExtended;
import com.dorsavia.eventcast.bucket.models.special.DatastoreObject;

import io.realm.RealmObject;

public class Accommodation extends RealmObject implements DatastoreObject {
    /**
     * AccommodationDetailActivity finds an accommodation by this field, using its
     * "accommodationId" extra.
     */
    public String id;
    public String name;
    public String thumbnailImgixPath;

    public String realmGet$id() {
        return id;
    }

    public String realmGet$name() {
        return name;
    }

    public String realmGet$thumbnailImgixPath() {
        return thumbnailImgixPath;
    }

    /**
     * Called by name through reflection in CollectionSection.objects(), so it must stay public.
     */
    public AccommodationExtended extendedClass() {
        return new AccommodationExtended(this);
    }
}
