/*
 * Keeps live vote counts for polls stored in Firebase Realtime Database and tells the app when
 * they change. watchPoll attaches one value listener per poll id. Each snapshot replaces that
 * poll's option counts and may update its timestamp, and then a "pollCountsChanged" local
 * broadcast goes out with no extras. Receivers read the numbers back through
 * pollOptionSelectedCount and pollUpdatedAt. The context field must be set before the first
 * snapshot arrives, since the broadcast uses it.
 */
package com.dorsavia.eventcast.helpers;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class PollHelper {

    private static PollHelper pollHelper = new PollHelper();
    public Context context;

    /**
     * Poll ids that already have a listener, kept so the same id is not registered twice.
     */
    ArrayList<String> polls;
    /**
     * Poll id to option id to count; each poll's inner map is replaced whole on every snapshot.
     */
    HashMap<String, HashMap<String, Integer>> pollCounts;
    HashMap<String, Date> pollUpdatedAt;

    public static PollHelper getInstance() {
        return pollHelper;
    }

    private PollHelper() {
        polls = new ArrayList<>();
        pollCounts = new HashMap<>();
        pollUpdatedAt = new HashMap<>();
    }

    /**
     * A second call for a watched id does nothing. Nothing here removes the listener, so a watched
     * poll keeps updating after the caller is gone.
     */
    public void watchPoll(String pollId) {
        Log.d("pollz", "We've been told to watch pollId:"+pollId);

        if (! polls.contains(pollId)) {
            polls.add(pollId);
            Log.d("pollz", "Heres the ref:"+FirebaseHelper.firebaseDatabaseReferenceForPoll(pollId));
            FirebaseHelper.firebaseDatabaseReferenceForPoll(pollId)
                    .addValueEventListener(new ValueEventListener() {

                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            Log.d("pollz", "We got data for pollId:"+pollId);
                            // Built fresh for each snapshot, so an option that leaves the poll
                            // drops out and then reads as 0.
                            HashMap<String, Integer> optionHashMap = new HashMap<>();
                            Log.d("pollz", "dataSnapshot:"+dataSnapshot);

                            for (DataSnapshot snapshotValue : dataSnapshot.getChildren()) {
                                Log.d("pollz", "snapshotValue:"+snapshotValue);
                                if (( snapshotValue != null )) {

                                    if (!(  snapshotValue.getKey().equals("updatedAt")    )) {
                                        // Every other child must hold a whole number, which the
                                        // database returns as a Long. Example: {a: 3, b: 5,
                                        // updatedAt: 1000} stores a→3 and b→5.
                                        Long longObject =  (Long) snapshotValue.getValue();
                                        int integerValue = longObject.intValue();
                                        optionHashMap.put(snapshotValue.getKey(), integerValue);
                                    } else {
                                        // Firebase's timestamp form: milliseconds since 1970.
                                        pollUpdatedAt.put(pollId, new Date((Long) snapshotValue.getValue()));
                                    }
                                }
                            }

                            // pollUpdatedAt keeps its old value when a snapshot has no updatedAt
                            // child.
                            pollCounts.put(pollId, optionHashMap);

                            Log.d("pollz", "The counts:"+optionHashMap);

                            Intent intent = new Intent("pollCountsChanged");
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                            Log.d("pollz", "Sending broadcast!");
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    });
        }
    }

    /**
     * Returns 0 for an option with no votes, for an unknown option and for an unwatched poll
     * alike.
     */
    public Integer pollOptionSelectedCount(String pollId, String optionId) {
        if ( pollCounts.containsKey(pollId) ) {
            HashMap<String, Integer> pollOptionCounts = pollCounts.get(pollId);
            if ( pollOptionCounts.containsKey(optionId) ) {
                return  pollOptionCounts.get(optionId);
            }
        }
        return  0;
    }

    /**
     * Null until a snapshot with an updatedAt child has arrived for this poll.
     */
    public Date pollUpdatedAt(String pollId) {
        if ( pollUpdatedAt.containsKey(pollId) ) {
            Date updatedAt = pollUpdatedAt.get(pollId);
            if (updatedAt != null) {
                return updatedAt;
            }
        }
        return null;
    }

}
