/*
 * Realm model for an event's name, information text, start date and end date. Each realmGet$
 * method returns its field as stored, and nothing here relates the two dates.
 */
package com.dorsavia.eventcast.bucket.models.base;

import com.dorsavia.eventcast.bucket.models.special.DatastoreObject;

import io.realm.RealmObject;

import java.util.Date;

public class Event extends RealmObject implements DatastoreObject {
    public String name;
    public String information;
    public Date startDate;
    public Date endDate;

    public String realmGet$name() {
        return name;
    }

    public String realmGet$information() {
        return information;
    }

    public Date realmGet$startDate() {
        return startDate;
    }

    public Date realmGet$endDate() {
        return endDate;
    }
}
