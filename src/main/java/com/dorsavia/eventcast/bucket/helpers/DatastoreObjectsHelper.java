package com.dorsavia.eventcast.bucket.helpers;

public class DatastoreObjectsHelper {

    /**
     * The model class's simple name with a lowercase first letter: Activity gives "activity",
     * DirectoryListing gives "directoryListing". Null for null.
     */
    public static String datastoreObjectTypeString(Class objectType) {
        if (objectType == null) {
            return null;
        }
        String name = objectType.getSimpleName();
        return name.substring(0, 1).toLowerCase() + name.substring(1);
    }
}
