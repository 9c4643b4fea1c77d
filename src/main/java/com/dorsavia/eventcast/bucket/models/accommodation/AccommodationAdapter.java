/*
 * Renders one accommodation as a single-row RecyclerView list. AccommodationVM creates this
 * adapter, and the adapter fills the row with the accommodation's name and a thumbnail loaded by
 * Picasso. A tap on the row is handed back to the view model's wasSelected. The layout inflater
 * comes from the static application context, so EventCastApplication.onCreate must have run before
 * this adapter is built.
 */
package com.dorsavia.eventcast.bucket.models.accommodation;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorsavia.eventcast.R;
import com.dorsavia.eventcast.application.EventCastApplication;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class AccommodationAdapter extends RecyclerView.Adapter<AccommodationAdapter.ViewHolder> {
    LayoutInflater mInflater;
    /**
     * The view model shown in the row: its accommodation supplies the text and the image path, and
     * it receives the click.
     */
    AccommodationVM object;

    // forwards row clicks to the view model
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.d("EVENTDETAIL", "2");
            object.wasSelected();
        }
    };

    // data is passed into the constructor
    public AccommodationAdapter(AccommodationVM object) {
        this.object = object;
        this.mInflater = (LayoutInflater) EventCastApplication.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with no parent, so the layout size attributes of the XML root are
        // not applied; the next line sets full width and content height explicitly.
        View view = mInflater.inflate(R.layout.row_accommodation, null, false);
        view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        view.setOnClickListener(mOnClickListener);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    // binds the data to the recyclerview row
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.title.setText(object.accommodation.realmGet$name());

        // The URL is the fixed host prefix joined to the stored thumbnail path with no size query,
        // unlike ActivityVM, which adds width and height. Both callbacks apply the same rounded
        // background and, from Lollipop on, clip the image to that outline, so the corners look
        // alike whether or not the load succeeds.
        Picasso.with(EventCastApplication.getContext()).load("https://images.example" + object.accommodation.realmGet$thumbnailImgixPath()).into(holder.image, new Callback() {
            @Override
            public void onSuccess() {
                holder.image.setBackgroundResource(R.drawable.rounded_corner_image_background);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    holder.image.setClipToOutline(true);
                }
            }

            @Override
            public void onError() {
                holder.image.setBackgroundResource(R.drawable.rounded_corner_image_background);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    holder.image.setClipToOutline(true);
                }
            }
        });
    }

    // total number of rows
    @Override
    public int getItemCount() {
        // Always one row, because each adapter shows only its own view model.
        return 1;
    }

    // stores and recycles views as they are scrolled off screen
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView image;

        public ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.thumbnail);
            title = itemView.findViewById(R.id.title);
        }
    }
}
