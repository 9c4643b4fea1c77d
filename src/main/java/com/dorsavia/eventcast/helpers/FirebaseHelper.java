package com.dorsavia.eventcast.helpers;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

public class FirebaseHelper {

    /**
     * The signed-in user's id, or null when nobody is signed in.
     */
    public static String currentUserId() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        return user != null ? user.getUid() : null;
    }

    /**
     * The node "polls/<pollId>", whose children are option id -> count plus "updatedAt".
     */
    public static DatabaseReference firebaseDatabaseReferenceForPoll(String pollId) {
        return FirebaseDatabase.getInstance().getReference("polls").child(pollId);
    }
}
