/*
 * Checks that the poll helper, once given a context, follows each stored Poll at FirebaseHelper's
 * database reference for that poll's id. It caches each option's count and the updatedAt time from
 * the snapshots, and it triggers the listener of a Poll query helper. Idling the main looper
 * delivers both the Realm and the database callbacks.
 */
package com.dorsavia.eventcast.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dorsavia.eventcast.bucket.Datastore;
import com.dorsavia.eventcast.bucket.models.base.Poll;
import com.dorsavia.eventcast.helpers.DatastoreObjectQueryHelper.DatastoreObjectQueryHelper;

import io.realm.Realm;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PollHelperTest {

    /**
     * Stores one poll in its own transaction, so each call is a separate Realm change.
     */
    private static void storePoll(String id) {
        Poll poll = new Poll();
        poll.id = id;
        Realm realm = Datastore.getInstance().realm;
        realm.beginTransaction();
        realm.copyToRealm(poll);
        realm.commitTransaction();
    }

    @Test
    public void watchedPollCachesServerCountsAndTellsThePollQuery() {
        PollHelper polls = PollHelper.getInstance();
        polls.context = RuntimeEnvironment.getApplication();
        // A nanoTime suffix keeps the id clear of polls stored by other tests.
        String id = "poll-" + System.nanoTime();
        storePoll(id);
        DatastoreObjectQueryHelper<Poll> query = new DatastoreObjectQueryHelper<>(Poll.class, null,
                new ArrayList<String>(), new ArrayList<Sort>(), false);
        query.reset(null);
        final int[] changes = {0};
        // Counts every call to the query's listener.
        query.datastoreObjectQueryHelperListener = helper -> changes[0]++;
        shadowOf(Looper.getMainLooper()).idle();
        // Idling delivers the initial notifications, and the counter is cleared so only later
        // callbacks count.
        changes[0] = 0;
        // No snapshot has arrived yet, so no time is cached.
        assertNull(polls.pollUpdatedAt(id));

        HashMap<String, Object> node = new HashMap<>();
        node.put("yes", 3);
        node.put("no", 5);
        // updatedAt is stored in epoch milliseconds and comes back as a Date with the same
        // millisecond value.
        node.put("updatedAt", 1700000000123L);
        FirebaseHelper.firebaseDatabaseReferenceForPoll(id).setValue(node);
        shadowOf(Looper.getMainLooper()).idle();
        // One snapshot for the watched poll gives exactly one listener call.
        assertEquals(1, changes[0]);
        assertEquals(Integer.valueOf(3), polls.pollOptionSelectedCount(id, "yes"));
        assertEquals(Integer.valueOf(5), polls.pollOptionSelectedCount(id, "no"));
        assertEquals(1700000000123L, polls.pollUpdatedAt(id).getTime());
        // An unknown option, or an unknown poll, reads as 0 rather than null, while an unknown
        // poll's time stays null.
        assertEquals(Integer.valueOf(0), polls.pollOptionSelectedCount(id, "maybe"));
        assertEquals(Integer.valueOf(0), polls.pollOptionSelectedCount(id + "-unknown", "yes"));
        assertNull(polls.pollUpdatedAt(id + "-unknown"));

        // Realm tells the query once, the new poll's first snapshot is broadcast once, and the
        // first poll is not watched twice.
        storePoll(id + "-2");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, changes[0]);
        FirebaseHelper.firebaseDatabaseReferenceForPoll(id).child("yes").setValue(4);
        shadowOf(Looper.getMainLooper()).idle();
        // One change to the first poll adds one call; a second watch on it would make this 5.
        assertEquals(4, changes[0]);
        assertEquals(Integer.valueOf(4), polls.pollOptionSelectedCount(id, "yes"));

        // A dropped option goes.
        FirebaseHelper.firebaseDatabaseReferenceForPoll(id).child("no").setValue(null);
        // Read without idling the looper, the removed option already counts as 0 and the other
        // option is kept.
        assertEquals(Integer.valueOf(0), polls.pollOptionSelectedCount(id, "no"));
        assertEquals(Integer.valueOf(4), polls.pollOptionSelectedCount(id, "yes"));
    }
}
