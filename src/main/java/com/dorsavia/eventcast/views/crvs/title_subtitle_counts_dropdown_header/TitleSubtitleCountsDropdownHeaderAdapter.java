/*
 * Binds one TitleSubtitleCountsDropdownHeaderVM into a RecyclerView adapter that always has
 * exactly one row. onCreateViewHolder inflates the row and caches its five views in the
 * ViewHolder. onBindViewHolder fills them from the model: the title and subtitle come from the
 * model's methods, while the badge counts, faded and collapsed come from its fields. Because every
 * bind sets every view, no state left by a recycled holder survives.
 */
package com.dorsavia.eventcast.views.crvs.title_subtitle_counts_dropdown_header;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsavia.eventcast.R;
import com.dorsavia.eventcast.application.EventCastApplication;

/**
 * Adapter for a single header row drawn from one TitleSubtitleCountsDropdownHeaderVM: title,
 * subtitle, the two badge counts and the collapse arrow, with the title faded like
 * TitleHeaderAdapter's.
 */
public class TitleSubtitleCountsDropdownHeaderAdapter extends RecyclerView.Adapter<TitleSubtitleCountsDropdownHeaderAdapter.ViewHolder> {
    /**
     * Held by reference and read on every bind, so changes to the model show on the next bind.
     */
    TitleSubtitleCountsDropdownHeaderVM object;

    /**
     * Taken from the application context once per adapter, so inflating does not depend on which
     * screen hosts the list.
     */
    private LayoutInflater mInflater = (LayoutInflater) EventCastApplication.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    public TitleSubtitleCountsDropdownHeaderAdapter(TitleSubtitleCountsDropdownHeaderVM model) {
        object = model;
    }

    @Override public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is passed so
        // the layout's root params are resolved.
        return new ViewHolder(mInflater.inflate(R.layout.row_title_subtitle_counts_dropdown_header, parent, false));
    }

    /**
     * Null faded and collapsed count as false.
     */
    @Override public void onBindViewHolder(ViewHolder holder, int position) {
        holder.titleLabel.setText(object.headerTitle());
        holder.subtitleLabel.setText(object.headerSubtitle());
        // String.valueOf keeps the call on setText's CharSequence overload. A count of 3 shows
        // "3", whereas an int passed directly would be taken as a string resource id.
        holder.scheduledCountLabel.setText(String.valueOf(object.scheduledBadgeCount));
        holder.notScheduledCountLabel.setText(String.valueOf(object.notScheduledBadgeCount));
        // Only an explicit true fades the title to 30% opacity. The else branch restores full
        // opacity, which a recycled holder needs.
        if (object.faded != null && object.faded) {
            holder.titleLabel.setAlpha(0.3f);
        } else {
            holder.titleLabel.setAlpha(1.0f);
        }
        // Same rule as faded: only true turns the arrow to -90 degrees, and the else branch resets
        // it to 0 for recycled holders.
        if (object.collapsed != null && object.collapsed) {
            holder.arrowImageView.setRotation(-90f);
        } else {
            holder.arrowImageView.setRotation(0f);
        }
    }

    @Override public int getItemCount() {
        // Exactly one row, whatever position onBindViewHolder is given.
        return 1;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleLabel;
        TextView subtitleLabel;
        TextView scheduledCountLabel;
        TextView notScheduledCountLabel;
        ImageView arrowImageView;

        public ViewHolder(View itemView) {
            super(itemView);
            titleLabel = itemView.findViewById(R.id.title_text);
            subtitleLabel = itemView.findViewById(R.id.subtitle_text);
            scheduledCountLabel = itemView.findViewById(R.id.scheduled_count_text);
            notScheduledCountLabel = itemView.findViewById(R.id.not_scheduled_count_text);
            arrowImageView = itemView.findViewById(R.id.arrow_image);
        }
    }
}
