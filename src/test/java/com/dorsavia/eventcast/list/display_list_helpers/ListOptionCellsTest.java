/*
 * Checks the list-option row views under Robolectric by styling a cell with setStyle, binding it
 * with setUp, and reading back its title text, its icon and background drawables, and its title
 * colour. Drawables are matched by the resource id that Robolectric's shadow records when it loads
 * them. One test rebinds a row without an icon URL and then waits for an earlier image load on
 * that view to finish. The container and table cells are built around bare Views, and their view
 * fields are assigned by hand instead of inflating a layout.
 */
package com.dorsavia.eventcast.list.display_list_helpers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsavia.eventcast.R;
import com.dorsavia.eventcast.list.display_list_helpers.ListOption.ItemSelectionState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ListOptionCellsTest {
    /**
     * The Robolectric application context, used both to inflate the row layout and to create bare
     * views.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private static int resId(Drawable drawable) {
        // Gives the resource id a drawable was loaded from, so each icon or background can be
        // compared by id instead of by pixels.
        return shadowOf(drawable).getCreatedFromResId();
    }

    /** Per case: state, style, non-selected colour; then icon, background, text colour. */
    @Test
    public void listOptionCellFollowsSelectionStateAndStyle() {
        // The two background drawables the table expects: the selected look and the plain look.
        int on = R.drawable.rounded_corner_list_option_selected, off = R.drawable.rounded_corner_list_option;
        ItemSelectionState in = ItemSelectionState.Included, ex = ItemSelectionState.Excluded, neither = ItemSelectionState.Neither;
        // Take the last two rows, both with state Neither: with no colour the plain background is
        // expected, and with BLUE passed the selected background and ic_tag are expected. In both
        // rows the text stays DKGRAY.
        Object[][] cases = {
            {in, "timeframe", null, R.drawable.ic_clock, on, Color.WHITE},
            {in, "other", null, R.drawable.ic_tag_white, on, Color.WHITE},
            {ex, "audience", null, R.drawable.ic_audience, on, Color.WHITE},
            {neither, "filters", null, R.drawable.ic_sorting, off, Color.DKGRAY},
            {neither, "other", Color.BLUE, R.drawable.ic_tag, on, Color.DKGRAY},
        };
        for (Object[] c : cases) {
            // Each case inflates a fresh row, so nothing set by an earlier case can carry over.
            View view = LayoutInflater.from(context).inflate(R.layout.row_list_option, null, false);
            ListOptionCVC cell = new ListOptionCVC(view);
            // c[2] is either null or a boxed colour. The style is applied before setUp, the same
            // order the other tests use.
            cell.setStyle((String) c[1], false, (Integer) c[2]);
            cell.setUp((ItemSelectionState) c[0], "Option", false, null);
            TextView title = view.findViewById(R.id.list_option_text);
            assertEquals("Option", title.getText().toString());
            // Both sides are boxed Integers here, so assertEquals compares them by value.
            assertEquals(c[3], resId(((ImageView) view.findViewById(R.id.list_option_icon)).getDrawable()));
            assertEquals(c[4], resId(view.findViewById(R.id.visualBackground).getBackground()));
            assertEquals(c[5], title.getCurrentTextColor());
        }
    }

    @Test
    public void rowReboundWithoutAnIconUrlKeepsItsStyleIconWhenTheOldLoadEnds() throws InterruptedException {
        View view = LayoutInflater.from(context).inflate(R.layout.row_list_option, null, false);
        ListOptionCVC cell = new ListOptionCVC(view);
        cell.setStyle("timeframe", false, null);
        // The relative path is resolved against the working directory, so the test must run from
        // the folder that holds src/main/res.
        cell.setUp(ItemSelectionState.Included, "Old", false, "file://" + new File("src/main/res/drawable/ic_sun.png").getAbsolutePath());
        cell.setUp(ItemSelectionState.Included, "New", false, null);
        // Picasso hands finished loads over in batches, 200 ms apart.
        for (int i = 0; i < 10; i++) {
            // Each round moves the main looper 250 ms ahead and sleeps 50 ms of real time. Over
            // ten rounds that is 2.5 s of looper time and about 0.5 s of real time, giving the
            // background load time to finish and post its result.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(50);
        }
        // If the old load's image had been applied to the view, this drawable would not come from
        // ic_clock.
        assertEquals(R.drawable.ic_clock, resId(((ImageView) view.findViewById(R.id.list_option_icon)).getDrawable()));
    }

    @Test
    public void containerCellIsWhiteWhenHiddenAndDarkOnWhiteWhenShown() {
        // Each flag value gets a fresh cell, so the shown case cannot inherit the hidden case's
        // colours.
        for (boolean hidden : new boolean[]{true, false}) {
            ListOptionContainerCVC cell = new ListOptionContainerCVC(new View(context));
            // No layout is inflated, so every view the cell touches in setStyle and setUp is set
            // here by hand.
            cell.visualBackgroundView = new View(context);
            cell.titleLabel = new TextView(context);
            cell.iconImageView = new ImageView(context);
            cell.arrowImageView = new ImageView(context);
            cell.setStyle("timeframe", false);
            cell.setUp(hidden, false);
            assertEquals(hidden ? R.drawable.ic_clock_white : R.drawable.ic_clock, resId(cell.iconImageView.getDrawable()));
            assertEquals(hidden ? R.drawable.ic_arrow_down_filled_white : R.drawable.ic_arrow_down_filled, resId(cell.arrowImageView.getDrawable()));
            assertEquals(hidden ? Color.WHITE : Color.DKGRAY, cell.titleLabel.getCurrentTextColor());
            Drawable background = cell.visualBackgroundView.getBackground();
            // When hidden no background is expected; when shown it must be a ColorDrawable of
            // white. The casts give Integer on both sides, so null compares cleanly.
            assertEquals(hidden ? null : Color.WHITE, background == null ? null : ((ColorDrawable) background).getColor());
        }
    }

    @Test
    public void tableCellSetsStyleIconAndTitle() {
        ListOptionTVC cell = new ListOptionTVC(new View(context));
        cell.iconImageView = new ImageView(context);
        cell.titleLabel = new TextView(context);
        cell.setStyle("audience");
        // ic_audience is still expected after the later "other" style, so a second setStyle must
        // not replace the icon set by the first.
        cell.setStyle("other");
        assertEquals(R.drawable.ic_audience, resId(cell.iconImageView.getDrawable()));
        // Only the title is checked after this bind; the icon is not asserted again.
        cell.setUp(ItemSelectionState.Excluded, "Staff", false);
        assertEquals("Staff", cell.titleLabel.getText().toString());
    }
}
