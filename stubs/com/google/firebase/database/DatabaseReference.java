// Stand-in for the Firebase Realtime Database client's node reference (see FirebaseDatabase).
package com.google.firebase.database;

public class DatabaseReference {
    FirebaseDatabase database;
    String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, path + "/" + pathString);
    }

    /**
     * The listener gets the node's snapshot at once, and again after each write at, above or
     * below the node.
     */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addListener(path, listener);
        return listener;
    }

    public void setValue(Object value) {
        database.write(path, value);
    }

    @Override
    public String toString() {
        return "stand-in:/" + path;
    }
}
