// Stand-in for the Firebase Realtime Database client's error (see FirebaseDatabase). The
// in-memory tree never cancels a listener, so nothing creates one.
package com.google.firebase.database;

public class DatabaseError {
}
