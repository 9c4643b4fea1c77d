// Stand-in for the Firebase Authentication client, a sign-in service that is not rebuilt here:
// nobody is signed in unless a run or a test signs a user in with signIn.
package com.google.firebase.auth;

public class FirebaseAuth {

    private static FirebaseAuth instance = new FirebaseAuth();
    FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * The stand-in's own way in, in place of the real sign-in flows; null signs out.
     */
    public void signIn(String uid) {
        currentUser = uid != null ? new FirebaseUser(uid) : null;
    }
}
