/*
 * Holds permission name strings for push messages and map receiving, each prefixed with the
 * application id.
 */
package com.dorsavia.eventcast;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="org.example.campusapp.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="org.example.campusapp.permission.MAPS_RECEIVE";
    }
}
