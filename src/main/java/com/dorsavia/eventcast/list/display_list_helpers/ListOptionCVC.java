/*
 * Binds one option row in a recycled list. setStyle stores the style and the optional background
 * colour, and setUp reads both, so setStyle must run first. On each bind, setUp drops the previous
 * remote icon load and tint. It then chooses the text colour, background and built-in icon from
 * the selection state and style. When an icon URL is given, it starts a Picasso load that replaces
 * the built-in icon and is tinted to match the text on success.
 */
package com.dorsavia.eventcast.list.display_list_helpers;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorsavia.eventcast.R;
import com.dorsavia.eventcast.application.EventCastApplication;
import com.squareup.picasso.Picasso;

public class ListOptionCVC extends RecyclerView.ViewHolder {
    /**
     * Null means no custom colour. setUp only checks whether this is null and never applies the
     * colour value itself.
     */
    Integer cellNonSelectedBackgroundColor;
    LinearLayout visualBackgroundView;
    TextView titleLabel;
    ImageView iconImageView;
    ImageView iconImageViewCheckmark;

    /**
     * The empty default matches no switch case, so the icon set before the switch is kept.
     */
    String style = "";

    public ListOptionCVC(View itemView) {
        super(itemView);

        visualBackgroundView = itemView.findViewById(R.id.visualBackground);
        titleLabel = itemView.findViewById(R.id.list_option_text);
        iconImageView = itemView.findViewById(R.id.list_option_icon);
        iconImageViewCheckmark = itemView.findViewById(R.id.list_option_icon_checkmark);
    }

    void setStyle(String style, boolean isForSelectedItems, Integer cellNonSelectedBackgroundColor) {
        this.style = style;
        this.cellNonSelectedBackgroundColor = cellNonSelectedBackgroundColor;
    }

    void setUp(ListOption.ItemSelectionState itemSelectionState, String title, boolean isForSelectedItems, String iconURL) {
        // A recycled row drops the previous item's pending icon load and its tint.
        Picasso.with(EventCastApplication.getContext()).cancelRequest(iconImageView);
        iconImageView.clearColorFilter();
        // The Included state sets a white tag icon first, so a style with no case keeps that icon.
        if (itemSelectionState == ListOption.ItemSelectionState.Included) {
            titleLabel.setTextColor(Color.parseColor("#FFFFFF"));
            visualBackgroundView.setBackgroundResource(R.drawable.rounded_corner_list_option_selected);
            iconImageView.setImageResource(R.drawable.ic_tag_white);
            switch (this.style) {
                case "timeframe":
                    iconImageView.setImageResource(R.drawable.ic_clock);
                    break;
                case "audience":
                    iconImageView.setImageResource(R.drawable.ic_audience);
                    break;
                case "tag":
                    iconImageView.setImageResource(R.drawable.ic_tag_white);
                    break;
            }
            // The built-in icon set above shows until the load finishes. On error, the fallback is
            // always the white tag, so a failed "timeframe" icon ends up as a tag, not a clock.
            if (iconURL != null) {
            Picasso.with(EventCastApplication.getContext()).load(iconURL)
                    .into(iconImageView, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            iconImageView.setColorFilter(Color.WHITE);
                        }

                        @Override
                        public void onError() {
                            Log.e("ListOptionCVC", "Failed to load iconImage in setUp");
                            iconImageView.setImageResource(R.drawable.ic_tag_white);
                        }
                    });
            }
        } else if (itemSelectionState == ListOption.ItemSelectionState.Excluded) {
            titleLabel.setTextColor(Color.parseColor("#FFFFFF"));
            visualBackgroundView.setBackgroundResource(R.drawable.rounded_corner_list_option_selected);
            switch (this.style) {
                case "timeframe":
                    iconImageView.setImageResource(R.drawable.ic_clock);
                    break;
                case "audience":
                    iconImageView.setImageResource(R.drawable.ic_audience);
                    break;
                case "tag":
                    iconImageView.setImageResource(R.drawable.ic_tag_white);
                    break;
            }
            if (iconURL != null) {
                Picasso.with(EventCastApplication.getContext()).load(iconURL)
                        .into(iconImageView, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                                iconImageView.setColorFilter(Color.WHITE);
                            }

                            @Override
                            public void onError() {
                                Log.e("ListOptionCVC", "Failed to load iconImage in setUp");
                                iconImageView.setImageResource(R.drawable.ic_tag_white);
                            }
                        });
            }
        } else {
            // Any other state, null included, is drawn as not selected, with dark grey text.
            titleLabel.setTextColor(Color.DKGRAY);
            // A non-null custom colour switches to the selected-style background drawable. With
            // null, the plain one is used.
            if (this.cellNonSelectedBackgroundColor != null) {
                visualBackgroundView.setBackgroundResource(R.drawable.rounded_corner_list_option_selected);
            } else {
                visualBackgroundView.setBackgroundResource(R.drawable.rounded_corner_list_option);
            }
            iconImageView.setImageResource(R.drawable.ic_tag);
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
                // "filters" has a case only in this branch. In the two selected states it falls
                // through and keeps the earlier icon.
                case "filters":
                    iconImageView.setImageResource(R.drawable.ic_sorting);
                    break;
            }
            if (iconURL != null) {
                Picasso.with(EventCastApplication.getContext()).load(iconURL)
                        .into(iconImageView, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                                // Tints the loaded icon dark grey to match the text. The error
                                // fallback is the dark tag icon.
                                iconImageView.setColorFilter(Color.DKGRAY);
                            }

                            @Override
                            public void onError() {
                                Log.e("ListOptionCVC", "Failed to load iconImage in setUp");
                                iconImageView.setImageResource(R.drawable.ic_tag);
                            }
                        });
            }

            titleLabel.setText(title);
        }
        // Runs for every state, so the title is set whatever the selection.
        titleLabel.setText(title);

    }
}
