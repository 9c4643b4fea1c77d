/*
 * Renders one activity as a single-row RecyclerView list with its name, its thumbnail and a star
 * button for favoriting. ActivityVM creates the adapter and supplies a name, URL and favorite flag
 * that it worked out beforehand, and row taps go back to its wasSelected. The star handler looks
 * up the signed-in user in the Realm held by Datastore and toggles the favorite on the activity.
 * It then flips the view model's flag and the star background to match.
 */
package com.dorsavia.eventcast.bucket.models.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorsavia.eventcast.R;
import com.dorsavia.eventcast.application.EventCastApplication;
import com.dorsavia.eventcast.bucket.Datastore;
import com.dorsavia.eventcast.bucket.models.base.User;
import com.dorsavia.eventcast.helpers.FirebaseHelper;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class ActivityAdapter extends RecyclerView.Adapter<ActivityAdapter.ViewHolder> {
    LayoutInflater mInflater;
    /**
     * Shared with the star click handler, which changes its favorite flag, so the flag is what
     * later rebinds show.
     */
    ActivityVM object;

    // forwards row clicks to the view model
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.d("EVENTDETAIL", "2");
            object.wasSelected();
        }
    };

    // data is passed into the constructor
    public ActivityAdapter(ActivityVM object) {
        this.object = object;
        this.mInflater = (LayoutInflater) EventCastApplication.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.row_activity, null, false);
        view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        view.setOnClickListener(mOnClickListener);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    // binds the data to the recyclerview row
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.title.setText(object.name);

        // The URL is null when ActivityVM found no thumbnail path. Both callbacks give the image
        // the same rounded background, so the corners look alike when the load fails.
        Picasso.with(EventCastApplication.getContext()).load(object.thumbnailUrl).into(holder.thumbnail, new Callback(){
            @Override
            public void onSuccess() {
                holder.thumbnail.setBackgroundResource(R.drawable.rounded_corner_image_background);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    holder.thumbnail.setClipToOutline(true);
                }
            }

            @Override
            public void onError() {
                holder.thumbnail.setBackgroundResource(R.drawable.rounded_corner_image_background);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    holder.thumbnail.setClipToOutline(true);
                }
            }
        });

        // The star's first state follows the view model's flag, which ActivityVM took from the
        // first user activity.
        if (object.favorite) {
            holder.starButtonBackground.setBackground(ContextCompat.getDrawable(EventCastApplication.getContext(), R.drawable.circle_star_button_background_selected));
        } else {
            holder.starButtonBackground.setBackground(ContextCompat.getDrawable(EventCastApplication.getContext(), R.drawable.circle_star_button_background));
        }
        // Tints the star icon white on top of whichever background is set.
        holder.starButton.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        holder.starButton.setOnClickListener(view -> {
            // Finds the stored User whose firebaseUserId equals the current user id; findFirst
            // yields null when none matches, and that value is passed on as is.
            User user = Datastore.getInstance().realm.where(User.class).equalTo("firebaseUserId", FirebaseHelper.currentUserId()).findFirst();
            object.activity.extendedClass().toggleFavorited(user);

            // The background is chosen from the flag before the flag is flipped below, so the
            // branches reverse the first bind. For example, a flag of true now gets the unselected
            // background.
            if (object.favorite) {
                holder.starButtonBackground.setBackground(ContextCompat.getDrawable(EventCastApplication.getContext(), R.drawable.circle_star_button_background));
            } else {
                holder.starButtonBackground.setBackground(ContextCompat.getDrawable(EventCastApplication.getContext(), R.drawable.circle_star_button_background_selected));
            }
            // Flipped here rather than read again from the activity, so a rebind shows the new
            // state without another query.
            object.favorite = !object.favorite;
        });
    }

    // total number of rows
    @Override
    public int getItemCount() {
        // One row per adapter.
        return 1;
    }

    // stores and recycles views as they are scrolled off screen
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView thumbnail;
        ImageButton starButton;
        RelativeLayout starButtonBackground;

        public ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            starButton = itemView.findViewById(R.id.star_button);
            starButtonBackground = itemView.findViewById(R.id.star_button_background);
        }
    }
}
