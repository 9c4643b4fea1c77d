/*
 * Holds one option row in a list. setStyle sets the icon right away, so iconImageView must already
 * be assigned, because the constructor does not look it up. setUp only writes the title, and
 * setSelected only logs.
 */
package com.dorsavia.eventcast.list.display_list_helpers;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsavia.eventcast.R;

public class ListOptionTVC extends RecyclerView.ViewHolder {
    TextView titleLabel;
    ImageView iconImageView;

    String style = "";

    public ListOptionTVC(View itemView) {
        super(itemView);
    }

    void setStyle(String style) {
        this.style = style;

        // A style with no matching case leaves the icon unchanged.
        switch (this.style) {
            case "timeframe":
                iconImageView.setImageResource(R.drawable.ic_clock);
                break;
            case "audience":
                iconImageView.setImageResource(R.drawable.ic_audience);
                break;
            case "tag":
                iconImageView.setImageResource(R.drawable.ic_tag);
                break;
        }
    }

    void setUp(ListOption.ItemSelectionState itemSelectionState, String title, boolean isForSelectedItems) {
        // Every branch is empty, so the selection state has no visible effect and only the title
        // changes.
        if (itemSelectionState == ListOption.ItemSelectionState.Included) {

        } else if (itemSelectionState == ListOption.ItemSelectionState.Excluded) {
        } else {

        }
        titleLabel.setText(title);

    }

    void setSelected(boolean isForSelectedItems, boolean isSelectedListOption) {
        // Only writes a debug log line and changes no view state.
        Log.d("ROBIN13", "Tapped the ListOptionTVC");
    }
}
