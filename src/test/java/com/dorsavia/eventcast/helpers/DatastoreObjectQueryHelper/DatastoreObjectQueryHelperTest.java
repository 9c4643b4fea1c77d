/*
 * Exercises the query helper, which holds a Realm query over one model type. Filter strings in
 * NSPredicate style go through NSPredicateParser, and a second filter can be passed to reset. A
 * ?deviceCurrentDate? token is refreshed every minute by a Timer whose tick is posted to the main
 * looper. Directory listings get their own ordering, and notifications can be narrowed to the
 * signed-in user's audiences. Results also feed view-model rows into a manual CollectionSection.
 * Objects are written to the shared Datastore realm with store, and a helper is constructed and
 * then reset before its results are read.
 */
package com.dorsavia.eventcast.helpers.DatastoreObjectQueryHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorsavia.eventcast.R;
import com.dorsavia.eventcast.bucket.Datastore;
import com.dorsavia.eventcast.bucket.models.base.*;
import com.dorsavia.eventcast.list.collection_section.CollectionSection;
import com.dorsavia.eventcast.nspredicateparser.NSPredicateParser;
import com.google.firebase.auth.FirebaseAuth;

import io.realm.RealmObject;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DatastoreObjectQueryHelperTest {

    /**
     * Copies every object in one transaction, so listeners on the realm see a single commit per
     * call.
     */
    private static void store(RealmObject... objects) {
        Datastore.getInstance().realm.beginTransaction();
        for (RealmObject o : objects) {
            Datastore.getInstance().realm.copyToRealm(o);
        }
        Datastore.getInstance().realm.commitTransaction();
    }

    /**
     * Activity here is the model class from the wildcard models import, not the Android activity.
     */
    private static Activity activity(String id, String name, String thumb) {
        Activity a = new Activity();
        a.id = id;
        a.name = name;
        a.thumbnailImgixPath = thumb;
        return a;
    }

    private static Event event(String name, Date endDate) {
        Event e = new Event();
        e.name = name;
        e.endDate = endDate;
        return e;
    }

    /** An unsorted query over the whole type, run once. */
    private static <T extends RealmObject> DatastoreObjectQueryHelper<T> query(Class<T> type, String base, boolean audiences) {
        DatastoreObjectQueryHelper<T> query = new DatastoreObjectQueryHelper<>(type, base, new ArrayList<String>(), new ArrayList<Sort>(), audiences);
        // Passing null to reset adds no second filter, so the base filter alone decides.
        query.reset(null);
        return query;
    }

    /** The title each row of the section shows, bound through the row's own adapter. */
    private static String rowTitles(CollectionSection section) {
        StringBuilder titles = new StringBuilder();
        for (CollectionSection.CollectionSectionCompatibleViewModel vm : section.objects()) {
            RecyclerView.Adapter adapter = vm.adapter();
            // Each row has its own adapter holding one item, so a holder is created under a
            // throwaway FrameLayout and bound at position 0.
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
            adapter.bindViewHolder(holder, 0);
            titles.append(((TextView) holder.itemView.findViewById(R.id.title)).getText()).append(';');
        }
        return titles.toString();
    }

    @Test
    public void filteredSortedQueryFillsSectionRowsAndCommitsReachTheSection() {
        // Case-insensitive BEGINSWITH 'c' keeps 1, 3 and 4. The reset filter drops 3, which has a
        // thumbnail. Sorting names in descending order gives Cliff walk, then Canyon.
        store(activity("1", "Canyon", null), activity("2", "Beach", null), activity("3", "Cave", "/c.jpg"), activity("4", "Cliff walk", null));
        DatastoreObjectQueryHelper<Activity> query = new DatastoreObjectQueryHelper<>(Activity.class, "name BEGINSWITH[c] 'c'",
                new ArrayList<>(Collections.singletonList("name")), new ArrayList<>(Collections.singletonList(Sort.DESCENDING)), false);
        // The reset filter narrows the base filter rather than replacing it, as the expected rows
        // show.
        query.reset("thumbnailImgixPath == nil");
        CollectionSection section = CollectionSection.manualCollectionSection("Activities", "activities");
        // The section's only manual object is the query helper, which the section turns into one
        // row per result.
        section.resetManualCollectionSection(new ArrayList<Object>(Collections.singletonList(query)), new HashMap<String, Integer>());
        assertEquals("Cliff walk;Canyon;", rowTitles(section));

        // Coast has no thumbnail and passes; Cove has a thumbnail and is dropped. "Coast" sorts
        // above "Cliff walk" in descending order because 'o' comes after 'l'.
        store(activity("5", "Coast", null), activity("6", "Cove", "/v.jpg"));
        assertEquals("Coast;Cliff walk;Canyon;", rowTitles(section));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("DataObjects");
        // One log entry under the tag, naming ActivityVM three times, matches the three rows after
        // the commit.
        assertEquals(1, logs.size());
        // A split limit of -1 keeps trailing empty pieces, so the piece count minus one is the
        // number of occurrences.
        assertEquals(3, logs.get(0).msg.split("ActivityVM", -1).length - 1);
    }

    @Test
    public void deviceCurrentDateTokenUsesTheCurrentAndThenTheMinutesDate() throws InterruptedException {
        // Waits until the second is between 2 and 57, so every step below happens inside one
        // minute and away from the timer's tick.
        while (new Date().getSeconds() < 2 || new Date().getSeconds() > 57) {
            Thread.sleep(200);
        }
        long now = System.currentTimeMillis();
        // p ended an hour ago, r ended five minutes ago, and f ends in an hour.
        store(event("p", new Date(now - 3600000)), event("r", new Date(now - 300000)), event("f", new Date(now + 3600000)));
        DatastoreObjectQueryHelper<Event> query = query(Event.class, "endDate > ?deviceCurrentDate?", false);
        // Stops the app's timer before it reaches second zero; the steps below do its work by hand.
        query.timer.cancel();
        // The token took the current time at reset, so only f ends after it.
        assertEquals("f", names(query.filteredResults()));

        // As if the query had been built ten minutes ago: the recent event was still running then.
        query.replacementParameterDeviceCurrentDate.setTime(now - 600000);
        query.resetResults();
        assertEquals("rf", names(query.filteredResults()));

        // Puts the current time back into the token, as the minute tick would, so r drops out
        // again.
        query.performOnTheMinuteReplacements();
        query.resetResults();
        assertEquals("f", names(query.filteredResults()));
    }

    @Test
    public void resetAgainAndTheMinuteTickRerunTheQueryOnItsOwnThread() throws Exception {
        // Avoids seconds 58 and 59, so no minute tick can fire between storing and the first
        // assertion.
        while (new Date().getSeconds() > 57) {
            Thread.sleep(200);
        }
        long now = System.currentTimeMillis();
        // s ends 100 ms after now, before the next minute's tick; l ends in an hour.
        store(event("s", new Date(now + 100)), event("l", new Date(now + 3600000)));
        DatastoreObjectQueryHelper<Event> query = query(Event.class, "endDate > ?deviceCurrentDate?", false);
        Timer first = query.timer;
        // A second reset replaces the timer and cancels the old one. java.util.Timer rejects
        // scheduling on a cancelled timer with IllegalStateException, which the block below
        // expects.
        query.reset(null);
        try {
            first.schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 0);
            fail("the replaced timer still runs");
        } catch (IllegalStateException expected) {
        }
        // The token was taken at reset, less than 100 ms after now, so s still counts.
        assertEquals("sl", names(query.filteredResults()));

        // The minute's tick, handed to this thread, drops the event that has ended since.
        long until = (now / 60000 + 1) * 60000 + 1200;
        while (System.currentTimeMillis() < until) {
            // Idling the main looper runs the tick that the timer posted to it.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Cancels the timer so no later tick runs after the test.
        query.timer.cancel();
        assertEquals("l", names(query.filteredResults()));
    }

    /**
     * Null gives a listing with no person, an empty string gives a person whose last name is null,
     * and anything else sets that last name.
     */
    private static DirectoryListing listing(String lastName) {
        DirectoryListing listing = new DirectoryListing();
        if (lastName != null) {
            Person person = new Person();
            person.lastName = lastName.isEmpty() ? null : lastName;
            DirectoryListingPerson dlp = new DirectoryListingPerson();
            dlp.person.add(person);
            listing.directoryListingPersons.add(dlp);
        }
        return listing;
    }

    /**
     * Each argument becomes one NotificationAudience link; a null argument adds a link with no
     * audience.
     */
    private static Notification notification(Audience... audiences) {
        Notification n = new Notification();
        for (Audience a : audiences) {
            NotificationAudience na = new NotificationAudience();
            if (a != null) {
                na.audience.add(a);
            }
            n.notificationAudiences.add(na);
        }
        return n;
    }

    @Test
    public void directoryListingsSortByLastNameAndNotificationsKeepTheUsersAudiences() {
        DirectoryListing adams = listing("adams"), zed = listing("Zed"), unnamed = listing(""), nobody = listing(null);
        // A unique uid keeps this user apart from users stored in the realm by other runs.
        String uid = "user-" + System.nanoTime();
        Audience mine = new Audience(), other = new Audience();
        mine.id = "mine";
        other.id = "other";
        User user = new User();
        user.firebaseUserId = uid;
        user.audiences.add(mine);
        Notification forMe = notification(other, mine), forOthers = notification(other), forAll = notification(), empty = notification((Audience) null);
        store(nobody, adams, zed, unnamed, user, forMe, forOthers, forAll, empty);

        DatastoreObjectQueryHelper<DirectoryListing> listings = query(DirectoryListing.class, null, false);
        // The person with a null last name comes first. Last names then follow in code-point
        // order, so "Zed" precedes "adams". The listing with no person comes last.
        assertEquals(Arrays.asList(unnamed, zed, adams, nobody), listings.filteredResults());

        DatastoreObjectQueryHelper<Notification> notifications = query(Notification.class, null, true);
        // Signed in as this user, forMe is kept for its matching audience and forAll for having no
        // audiences. forOthers and empty, whose only link has no audience, are dropped.
        FirebaseAuth.getInstance().signIn(uid);
        try {
            assertEquals(Arrays.asList(forMe, forAll), notifications.filteredResults());
        } finally {
            FirebaseAuth.getInstance().signIn(null);
        }
        // Signed out, only the notification with no audiences remains.
        assertEquals(Arrays.asList(forAll), notifications.filteredResults());
        // Clearing the flag turns audience filtering off, so all four notifications return.
        notifications.filterNotificationsToCurrentUserAudience = false;
        assertEquals(4, notifications.filteredResults().size());
    }

    /**
     * Runs the parser directly on the realm; the %@ placeholders take the parameters in order.
     */
    private static String matches(Class<? extends RealmObject> type, String filter, Object... parameters) {
        return names(new NSPredicateParser<>(Datastore.getInstance().realm, filter, type,
                new ArrayList<>(Arrays.asList(parameters))).parsePredicate().findAll());
    }

    /** Events by name, activities by id, in result order. */
    private static String names(Iterable<?> results) {
        StringBuilder names = new StringBuilder();
        for (Object o : results) {
            // Anything that is not an Event is cast to Activity, so only those two types may be
            // passed.
            names.append(o instanceof Event ? ((Event) o).name : ((Activity) o).id);
        }
        return names.toString();
    }

    @Test
    public void predicateGrammarAndUnreadableFilters() {
        User fx = new User();
        fx.firebaseUserId = "fx";
        UserActivity liked = new UserActivity(), unliked = new UserActivity();
        liked.favorite = true;
        liked.user = fx;
        unliked.favorite = false;
        Activity walk = activity("1", "Alpine walk", null), cave = activity("4", "Cave tour", "/c.jpg");
        walk.userActivities.add(liked);
        cave.userActivities.add(unliked);
        Date d1 = new Date(1000), d2 = new Date(2000), d3 = new Date(3000);
        // Activity 1 has no thumbnail and is a favorite of fx; 2 has a thumbnail; 3 has none; 4
        // has one and is not a favorite. Events 1 to 3 end at 1,000, 2,000 and 3,000 ms.
        store(walk, activity("2", "alpine ski", "/a.jpg"), activity("3", "Beach", null), cave, event("1", d1), event("2", d2), event("3", d3));

        assertEquals("1", matches(Event.class, "endDate < %@", d2));
        assertEquals("12", matches(Event.class, "endDate <= %@", d2));
        assertEquals("23", matches(Event.class, "endDate >= %@", d2));
        assertEquals("3", matches(Event.class, "endDate > %@", d2));
        assertEquals("2", matches(Event.class, "endDate == %@", d2));
        assertEquals("13", matches(Event.class, "endDate != %@", d2));
        // With the parameter on the left the comparison still reads as written: 2,000 < endDate
        // holds only for event 3.
        assertEquals("3", matches(Event.class, "%@ < endDate", d2));
        // Without [c] the match is case-sensitive, so "alpine ski" fails; with [c] both alpine
        // activities match.
        assertEquals("1", matches(Activity.class, "name BEGINSWITH 'Alp'"));
        assertEquals("12", matches(Activity.class, "name BEGINSWITH[c] 'alp'"));
        assertEquals("2", matches(Activity.class, "name CONTAINS[c] 'SKI'"));
        // AND binds tighter than OR: Beach matches alone, and Cave tour matches because it has a
        // thumbnail, giving 3 and 4.
        assertEquals("34", matches(Activity.class, "name == 'Beach' OR name == 'Cave tour' AND thumbnailImgixPath != nil"));
        // The parentheses apply the thumbnail test to both names, leaving only 4.
        assertEquals("4", matches(Activity.class, "(name == 'Beach' OR name == 'Cave tour') AND thumbnailImgixPath != nil"));
        assertEquals("4", matches(Activity.class, "NOT (name BEGINSWITH[c] 'alp' OR id == '3')"));
        // NOT binds tighter than AND, excluding 1 and 2.
        assertEquals("34", matches(Activity.class, "NOT id == '1' AND NOT id == '2'"));
        // The nil keyword is read case-insensitively and matches the activities without a
        // thumbnail.
        assertEquals("13", matches(Activity.class, "thumbnailImgixPath == NIL"));
        assertEquals("23", matches(Activity.class, "id == %@ OR name == %@", "2", "Beach"));
        // ANY tests each linked UserActivity, and NO is read as false.
        assertEquals("4", matches(Activity.class, "ANY userActivities.favorite == NO"));
        // A key path can follow links, here through UserActivity to User.
        assertEquals("1", matches(Activity.class, "userActivities.user.firebaseUserId == 'fx'"));

        // Each of these strings is rejected with IllegalArgumentException: a missing operand, a
        // placeholder with no parameter, an unclosed parenthesis, LIKE, > against a string, and
        // two terms with no connective.
        for (String bad : new String[]{"name ==", "name == %@", "(name == 'Beach'", "name LIKE 'a'", "name > 'a'", "name == 'a' id == '1'"}) {
            try {
                matches(Activity.class, bad);
                fail(bad);
            } catch (IllegalArgumentException expected) {
            }
        }
        // The helper does not pass the parser's exception on: an unreadable filter gives empty
        // results.
        assertTrue(query(Activity.class, "name ==", false).filteredResults().isEmpty());
    }
}
