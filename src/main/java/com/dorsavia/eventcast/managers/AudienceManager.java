package com.dorsavia.eventcast.managers;

import com.dorsavia.eventcast.bucket.Datastore;
import com.dorsavia.eventcast.bucket.models.base.Audience;
import com.dorsavia.eventcast.bucket.models.base.User;
import com.dorsavia.eventcast.helpers.FirebaseHelper;

import io.realm.RealmList;

public class AudienceManager {

    private static AudienceManager audienceManager = new AudienceManager();

    public static AudienceManager getInstance() {
        return audienceManager;
    }

    /**
     * The audiences of the stored User whose firebaseUserId is the signed-in user's id. Never null:
     * empty when nobody is signed in or no such User is stored.
     */
    public RealmList<Audience> currentUserAudiences() {
        String currentUserId = FirebaseHelper.currentUserId();
        if (currentUserId != null) {
            User user = Datastore.getInstance().realm.where(User.class).equalTo("firebaseUserId", currentUserId).findFirst();
            if (user != null) {
                return user.realmGet$audiences();
            }
        }
        return new RealmList<>();
    }
}
