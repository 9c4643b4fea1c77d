/*
 * Adapter that always shows exactly one header row. onCreateViewHolder inflates the title-header
 * layout, and onBindViewHolder copies the model's title into the holder and dims it when the model
 * is faded. getItemCount is fixed at one and getItemViewType always returns TYPE_EVENT_ROW, so
 * only that layout is ever inflated.
 */
package com.dorsavia.eventcast.views.crvs.title_header;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorsavia.eventcast.R;
import com.dorsavia.eventcast.application.EventCastApplication;

import java.util.TreeSet;

public class TitleHeaderAdapter extends RecyclerView.Adapter<TitleHeaderViewHolder> implements View.OnClickListener {
    private TreeSet mSeparatorsSet = new TreeSet();

    TitleHeaderVM object;

    /**
     * The inflater is taken from the application context once per adapter, not from the parent
     * view passed to onCreateViewHolder.
     */
    private LayoutInflater mInflater = (LayoutInflater) EventCastApplication.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    private static final int TYPE_EVENT_ROW = 0;
    private static final int TYPE_MAX_COUNT = TYPE_EVENT_ROW + 1;

    public TitleHeaderAdapter(TitleHeaderVM model){
        object = model;
    }

    @Override public TitleHeaderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View mItemView;
        switch (viewType) {
            case TYPE_EVENT_ROW: mItemView = mInflater.inflate(R.layout.row_title_header,parent,false);break;
            // Cannot be reached while getItemViewType returns only TYPE_EVENT_ROW. Any other type
            // would build the holder around a null view.
            default: mItemView=null;
        }
        TitleHeaderViewHolder vh = new TitleHeaderViewHolder(mItemView);
        return vh;
    }

    int getViewVisibility(String h,String t){
        if (h.equals(t))
            return View.INVISIBLE;
        else
            return View.VISIBLE;
    }

    @Override public void onBindViewHolder(TitleHeaderViewHolder holder, int position) {
        holder.titleLabel.setText(object.title);
        // A null faded counts as not faded. Alpha is set in both branches because a recycled
        // holder keeps whatever alpha it was last given.
        if (object.faded != null && object.faded) {
            holder.titleLabel.setAlpha(0.3f);
        } else {
            holder.titleLabel.setAlpha(1.0f);
        }
    }

    @Override public void onClick(View v) {

    }

    @Override public int getItemCount() {
        return 1;
    }

    @Override public long getItemId(int position) {
        return position;
    }

    @Override public int getItemViewType(int position) {
        return TYPE_EVENT_ROW;
    }


}
