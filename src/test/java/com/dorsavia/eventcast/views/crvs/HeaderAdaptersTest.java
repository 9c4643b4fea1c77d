/*
 * Checks three header view models by placing each model's own adapter in a RecyclerView inside a
 * started Activity, letting the main looper lay the list out, and inspecting the first row. The
 * tests look at the title text, the title's alpha for the faded look, and the arrow's rotation for
 * the collapsed look. In every case the test expects a null flag to look the same as false. The
 * counts header is also checked for equality by value.
 */
package com.dorsavia.eventcast.views.crvs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorsavia.eventcast.R;
import com.dorsavia.eventcast.list.collection_section.CollectionSection;
import com.dorsavia.eventcast.views.crvs.title_dropdown_header.TitleDropdownHeaderVM;
import com.dorsavia.eventcast.views.crvs.title_header.TitleHeaderVM;
import com.dorsavia.eventcast.views.crvs.title_subtitle_counts_dropdown_header.TitleSubtitleCountsDropdownHeaderVM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HeaderAdaptersTest {

    /** The row the adapter draws in a laid-out list, as the main screen shows it. */
    private static View row(CollectionSection.CollectionSectionCompatibleViewModel vm) {
        // A new Activity for every call keeps each row's list apart from the others; setup() takes
        // it through create, start, resume and visible.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(vm.adapter());
        // The list must be attached as content to be measured and laid out. Without that,
        // getChildAt(0) would give null.
        activity.setContentView(list);
        // Runs the layout work posted to the main looper so the adapter's row exists before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // The header is taken to be the adapter's first and only row that matters here.
        return list.getChildAt(0);
    }

    private static String text(View row, int id) {
        // Throws if the id is missing from the row or is not a TextView, which fails the test.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void titleHeaderShowsTitleFadedOnlyWhenFadedIsTrue() {
        Boolean[] faded = {true, false, null};
        // Read by index against the faded array: true gives 0.3, while false and null both give
        // full opacity.
        float[] alpha = {0.3f, 1.0f, 1.0f};
        for (int i = 0; i < faded.length; i++) {
            View row = row(new TitleHeaderVM("Getting there", faded[i], null, null));
            assertEquals("Getting there", text(row, R.id.title_text));
            // A delta of 0 makes this an exact float comparison.
            assertEquals(alpha[i], row.findViewById(R.id.title_text).getAlpha(), 0f);
        }
    }

    @Test
    public void titleDropdownHeaderTurnsArrowOnlyWhenCollapsed() {
        Boolean[] collapsed = {true, false, null};
        // Read by index against the collapsed array: true turns the arrow to -90 degrees, while
        // false and null leave it at 0.
        float[] rotation = {-90f, 0f, 0f};
        for (int i = 0; i < collapsed.length; i++) {
            View row = row(new TitleDropdownHeaderVM("Activities", collapsed[i], null, null));
            assertEquals("Activities", text(row, R.id.title_text));
            assertEquals(rotation[i], row.findViewById(R.id.arrow_image).getRotation(), 0f);
        }
    }

    @Test
    public void countsHeaderShowsTitleSubtitleBadgesArrowAndFade() {
        // The two true flags give the faded title and the turned arrow checked below. The 3 and 5
        // land in the scheduled and not-scheduled count texts.
        View row = row(new TitleSubtitleCountsDropdownHeaderVM("Day 1", "Friday", true, true, null, null, 3, 5));
        assertEquals("Day 1", text(row, R.id.title_text));
        assertEquals("Friday", text(row, R.id.subtitle_text));
        assertEquals("3", text(row, R.id.scheduled_count_text));
        assertEquals("5", text(row, R.id.not_scheduled_count_text));
        assertEquals(0.3f, row.findViewById(R.id.title_text).getAlpha(), 0f);
        assertEquals(-90f, row.findViewById(R.id.arrow_image).getRotation(), 0f);

        // Two models built from the same arguments must be equal, so equality goes by value and
        // not by identity.
        assertEquals(new TitleSubtitleCountsDropdownHeaderVM("Day 1", "Friday", true, true, null, null, 3, 5),
                new TitleSubtitleCountsDropdownHeaderVM("Day 1", "Friday", true, true, null, null, 3, 5));
        // These differ in the last flag and in both counts, so they must not be equal.
        assertNotEquals(new TitleSubtitleCountsDropdownHeaderVM("Day 1", "Friday", true, true, null, null, 3, 5),
                new TitleSubtitleCountsDropdownHeaderVM("Day 1", "Friday", true, false, null, null, 4, 6));

        // A null subtitle, null flags and zero counts: the title stays fully opaque and the arrow
        // is not turned.
        row = row(new TitleSubtitleCountsDropdownHeaderVM("Day 2", null, null, null, null, null, 0, 0));
        assertEquals(1.0f, row.findViewById(R.id.title_text).getAlpha(), 0f);
        assertEquals(0f, row.findViewById(R.id.arrow_image).getRotation(), 0f);
    }
}
