/*
 * Checks that Accommodation and Activity records written to Realm turn into working list rows.
 * Records are built in memory and copied in with store(). viewModels() then runs them through the
 * same query and collection-section path the main screen uses. row() hosts one view model's
 * adapter in a RecyclerView on a plain Activity. opens() clicks the row and reads the Intent it
 * started, so row() must run first because it sets main. resId() compares backgrounds by the
 * resource they were created from, which is how thumbnail loading and the star state are checked.
 */
package com.dorsavia.eventcast.bucket.models;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorsavia.eventcast.R;
import com.dorsavia.eventcast.bucket.Datastore;
import com.dorsavia.eventcast.bucket.models.base.Accommodation;
import com.dorsavia.eventcast.bucket.models.base.Activity;
import com.dorsavia.eventcast.bucket.models.base.UserActivity;
import com.dorsavia.eventcast.controllers.vcs.details.AccommodationDetailActivity;
import com.dorsavia.eventcast.controllers.vcs.details.ActivityDetailActivity;
import com.dorsavia.eventcast.helpers.DatastoreObjectQueryHelper.DatastoreObjectQueryHelper;
import com.dorsavia.eventcast.helpers.MainActivityHelper;
import com.dorsavia.eventcast.list.collection_section.CollectionSection;
import com.dorsavia.eventcast.list.collection_section.CollectionSection.CollectionSectionCompatibleViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.Sort;

@RunWith(RobolectricTestRunner.class)
public class RowsTest {
    /**
     * One Realm shared by every test here and by the code under test. Records stored by one test
     * stay visible to later ones in the same Realm.
     */
    private final Realm realm = Datastore.getInstance().realm;
    /**
     * Set by row() and read by opens(), so a row must be built before it is clicked.
     */
    private android.app.Activity main;

    /**
     * All objects go in one transaction; a failing copy leaves that transaction open.
     */
    private void store(RealmObject... objects) {
        realm.beginTransaction();
        for (RealmObject object : objects) {
            realm.copyToRealm(object);
        }
        realm.commitTransaction();
    }

    /** As the main screen's query sections build them. */
    private static List<CollectionSectionCompatibleViewModel> viewModels(Class type) {
        // Sorts on name ascending, so the activities come back as Archery, Bowling and Canoeing
        // whatever order they were stored in.
        DatastoreObjectQueryHelper query = new DatastoreObjectQueryHelper(type, null, new ArrayList<>(Collections.singletonList("name")), new ArrayList<>(Collections.singletonList(Sort.ASCENDING)), false);
        // The query is reset before the section is given it, so its results exist when
        // section.objects() is read.
        query.reset(null);
        CollectionSection section = CollectionSection.manualCollectionSection("Rows", "rows");
        section.resetManualCollectionSection(new ArrayList<>(Collections.singletonList(query)), new HashMap<>());
        return section.objects();
    }

    private View row(CollectionSectionCompatibleViewModel vm) {
        // A fresh host Activity for every row, so intents started by one row's clicks never mix
        // with another's.
        main = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // Set before the adapter is attached, so row code that reaches MainActivityHelper sees
        // this host.
        MainActivityHelper.getInstance().mainActivity = main;
        RecyclerView list = new RecyclerView(main);
        list.setLayoutManager(new LinearLayoutManager(main));
        list.setAdapter(vm.adapter());
        main.setContentView(list);
        // Idling the main looper runs layout; without it the list has no children and
        // getChildAt(0) is null.
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(0);
    }

    private String opens(View row, Class screen, String key) {
        // getNextStartedActivity removes the Intent it returns. If the click started nothing,
        // started is null and the next line throws.
        row.performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started.getStringExtra(key);
    }

    private static String shown(Class<? extends android.app.Activity> screen, String key, String id) {
        // Builds the detail screen with the id as an extra and reads name_text from its window's
        // views.
        return text(Robolectric.buildActivity(screen, new Intent().putExtra(key, id)).setup().get().getWindow().getDecorView(), R.id.name_text);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int resId(View view) {
        // Returns 0 when the view has no background. It also returns 0 when the drawable was not
        // created from a resource, which is what the thumbnail loop waits on.
        return view.getBackground() == null ? 0 : shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /**
     * The varargs control how many UserActivity records are made. No arguments make none, and
     * (Boolean) null makes one whose favorite is null.
     */
    private static Activity activity(String id, String name, Boolean... favorites) {
        Activity activity = new Activity();
        activity.id = id;
        activity.name = name;
        for (Boolean favorite : favorites) {
            UserActivity userActivity = new UserActivity();
            userActivity.favorite = favorite;
            activity.userActivities.add(userActivity);
        }
        return activity;
    }

    private static Accommodation accommodation(String id, String name) {
        Accommodation accommodation = new Accommodation();
        accommodation.id = id;
        accommodation.name = name;
        // A non-null path so the row has a thumbnail to load.
        accommodation.thumbnailImgixPath = "/t.jpg";
        return accommodation;
    }

    @Test
    public void accommodationRowShowsNameAndThumbnailAndOpensDetail() throws InterruptedException {
        store(accommodation("acc-1", "Harbour Inn"));
        View row = row(viewModels(Accommodation.class).get(0));
        assertEquals("Harbour Inn", text(row, R.id.title));
        View thumbnail = row.findViewById(R.id.thumbnail);
        // Picasso's dispatcher batches and retries on delays of Robolectric's clock, so move it on.
        for (long end = System.currentTimeMillis() + 10000; resId(thumbnail) == 0 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            Thread.sleep(50);
        }
        assertEquals(R.drawable.rounded_corner_image_background, resId(thumbnail));
        assertEquals("acc-1", opens(row, AccommodationDetailActivity.class, "accommodationId"));
    }

    /** Sorted by name: a favourite, a null flag, and no UserActivity at all; each starred twice. */
    @Test
    public void activityRowsShowAndToggleTheStoredFavouriteAndOpenDetail() {
        // The (Boolean) cast makes the varargs array hold one null. An uncast null would be passed
        // as the array itself.
        store(activity("a", "Archery", true), activity("b", "Bowling", (Boolean) null), activity("c", "Canoeing"));
        List<CollectionSectionCompatibleViewModel> vms = viewModels(Activity.class);
        String[] ids = {"a", "b", "c"};
        assertEquals(ids.length, vms.size());
        for (int i = 0; i < ids.length; i++) {
            View row = row(vms.get(i));
            // A managed object, so it shows the writes made by the star clicks below.
            Activity stored = realm.where(Activity.class).equalTo("id", ids[i]).findFirst();
            assertEquals(stored.name, text(row, R.id.title));
            // on starts true only for Archery. Tap 0 checks the stored state; taps 1 and 2 each
            // click and flip it, so Archery goes true, false, true and the others false, true,
            // false.
            boolean on = i == 0;
            for (int tap = 0; tap < 3; tap++, on = !on) {
                if (tap > 0) {
                    row.findViewById(R.id.star_button).performClick();
                    // Exactly one UserActivity after a click, so Canoeing, stored with none, gets
                    // one created and not duplicated.
                    assertEquals(1, stored.userActivities.size());
                    assertEquals(on, stored.userActivities.first().favorite);
                }
                assertEquals(on ? R.drawable.circle_star_button_background_selected : R.drawable.circle_star_button_background,
                        resId(row.findViewById(R.id.star_button_background)));
            }
            assertEquals(ids[i], opens(row, ActivityDetailActivity.class, "activityId"));
        }
    }

    @Test
    public void detailScreensShowTheirRecordsName() {
        // Both records are stored first; each detail screen then loads its record by the id in its
        // Intent.
        store(accommodation("acc-2", "Lodge"), activity("act-2", "Kayaking"));
        assertEquals("Lodge", shown(AccommodationDetailActivity.class, "accommodationId", "acc-2"));
        assertEquals("Kayaking", shown(ActivityDetailActivity.class, "activityId", "act-2"));
    }
}
