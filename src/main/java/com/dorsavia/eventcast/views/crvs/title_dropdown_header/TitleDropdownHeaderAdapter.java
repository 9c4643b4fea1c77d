/*
 * Binds one TitleDropdownHeaderVM into a RecyclerView adapter that always has exactly one row.
 * onCreateViewHolder inflates the row layout, and the ViewHolder caches its title and arrow views
 * so they are looked up once. onBindViewHolder then copies the model's title and turns the arrow
 * according to its collapsed flag.
 */
package com.dorsavia.eventcast.views.crvs.title_dropdown_header;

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
 * Adapter for a single header row drawn from one TitleDropdownHeaderVM: the title and an arrow
 * that points down when open and right when collapsed.
 */
public class TitleDropdownHeaderAdapter extends RecyclerView.Adapter<TitleDropdownHeaderAdapter.ViewHolder> {
    /**
     * Only the reference is kept, and each bind reads title and collapsed from it, so the next
     * bind shows any change made to the model.
     */
    TitleDropdownHeaderVM object;

    private LayoutInflater mInflater = (LayoutInflater) EventCastApplication.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    public TitleDropdownHeaderAdapter(TitleDropdownHeaderVM model) {
        object = model;
    }

    @Override public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the returned row itself; passing parent
        // still lets the layout's own layout params apply.
        return new ViewHolder(mInflater.inflate(R.layout.row_title_dropdown_header, parent, false));
    }

    /**
     * A null collapsed counts as open.
     */
    @Override public void onBindViewHolder(ViewHolder holder, int position) {
        holder.titleLabel.setText(object.title);
        if (object.collapsed != null && object.collapsed) {
            // Both branches set the rotation because a recycled holder keeps its last one. -90
            // turns the arrow from pointing down to pointing right.
            holder.arrowImageView.setRotation(-90f);
        } else {
            holder.arrowImageView.setRotation(0f);
        }
    }

    @Override public int getItemCount() {
        // One row whatever the model holds, so position is never read in onBindViewHolder.
        return 1;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleLabel;
        ImageView arrowImageView;

        public ViewHolder(View itemView) {
            super(itemView);
            titleLabel = itemView.findViewById(R.id.title_text);
            arrowImageView = itemView.findViewById(R.id.arrow_image);
        }
    }
}
