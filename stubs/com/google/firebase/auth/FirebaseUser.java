// Stand-in for the Firebase Authentication client's user (see FirebaseAuth).
package com.google.firebase.auth;

public class FirebaseUser {
    String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
