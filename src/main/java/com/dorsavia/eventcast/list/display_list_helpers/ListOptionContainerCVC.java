/*
 * Styles a collapsible container row for list options, with icon, arrow, text and background
 * depending on whether it is hidden and on the style stored by setStyle. The constructor keeps
 * only itemView, so the view fields must be assigned before setUp runs, or it throws.
 */
package com.dorsavia.eventcast.list.display_list_helpers;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsavia.eventcast.R;

public class ListOptionContainerCVC extends RecyclerView.ViewHolder {
    View visualBackgroundView;
    TextView titleLabel;
    ImageView iconImageView;
    ImageView arrowImageView;

    String style = "";

    public ListOptionContainerCVC(View itemView) {
        super(itemView);
    }

    void setStyle(String style, boolean isForSelectedItems) {
        this.style = style;
    }

    void setUp(boolean hidden, boolean isForSelectedItems) {
        // The hidden state uses white icons, arrow and text, and leaves the background as it was.
        // A recycled view may therefore keep the white background from an earlier shown bind.
        if (hidden) {
            switch (this.style) {
                case "timeframe":
                    iconImageView.setImageResource(R.drawable.ic_clock_white);
                    break;
                case "audience":
                    iconImageView.setImageResource(R.drawable.ic_audience_white);
                    break;
                case "tag":
                    iconImageView.setImageResource(R.drawable.ic_tag_white);
                    break;
            }
            arrowImageView.setImageResource(R.drawable.ic_arrow_down_filled_white);

            titleLabel.setTextColor(Color.WHITE);
        } else {
            visualBackgroundView.setBackgroundColor(Color.WHITE);
            // A style with no matching case leaves the icon as it was.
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

            arrowImageView.setImageResource(R.drawable.ic_arrow_down_filled);

            titleLabel.setTextColor(Color.DKGRAY);
        }
    }
}
