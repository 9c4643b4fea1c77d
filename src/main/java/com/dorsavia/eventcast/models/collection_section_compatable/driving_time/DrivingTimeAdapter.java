/*
 * Shows a driving-time view model as a single cell with a car icon and a minute count, and
 * forwards a tap on the cell to the view model's wasSelected. onCreateViewHolder sizes the row and
 * makes the adapter its click listener. onBindViewHolder picks the text from the view model's
 * tracking flag and minutes each time it binds.
 */
package com.dorsavia.eventcast.models.collection_section_compatable.driving_time;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorsavia.eventcast.R;
import com.dorsavia.eventcast.application.EventCastApplication;

public class DrivingTimeAdapter extends RecyclerView.Adapter<DrivingTimeAdapter.ViewHolder> implements View.OnClickListener {
    DrivingTimeVM object;
    LayoutInflater mInflater;

    public DrivingTimeAdapter(DrivingTimeVM object) {
        this.object = object;
        mInflater = (LayoutInflater) EventCastApplication.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without a parent, so layout params are set in code: a third of the parent's
        // width and 130 px high.
        View row = mInflater.inflate(R.layout.row_drive_time, null, false);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(parent.getWidth() / 3, 130);
        row.setLayoutParams(params);

        ViewHolder vh = new ViewHolder(row);

        // The adapter itself handles the click, so any row tap goes to the one view model, not to
        // a position.
        row.setOnClickListener(this);

        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.travelImage.setImageResource(R.drawable.ic_car);
        // An en dash stays when tracking needs enabling; otherwise negative minutes give a blank
        // and any other value its decimal digits, e.g. 25 gives "25".
        String amount = "\u2013";
        if (object.trackingNeedsEnabled) {
            //empty
        } else {
            if (object.minutes < 0) {
                amount = " ";
            } else {
                amount = object.minutes + "";
            }
        }

        SpannableString number = new SpannableString(amount);
        number.setSpan(new StyleSpan(Typeface.BOLD), 0, amount.length(), 0);
        number.setSpan(new ForegroundColorSpan(Color.BLACK), 0, amount.length(), 0);

        String min = " mins";
        SpannableString minString = new SpannableString(min);
        minString.setSpan(new StyleSpan(Typeface.NORMAL), 0, min.length(), 0);
        minString.setSpan(new ForegroundColorSpan(Color.parseColor("#575757")), 0, min.length(), 0);

        // Dash and blank are shown plain with no unit; a number becomes bold black digits plus
        // grey " mins", e.g. "25 mins".
        if (amount.equals(" ") || amount.equals("\u2013")) {
            holder.travelText.setText(amount);
        } else {
            holder.travelText.setText(TextUtils.concat(number, minString));
        }
    }


    @Override
    public void onClick(View view) {

        object.wasSelected();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView travelImage;
        TextView travelText;

        public ViewHolder(View itemView) {
            super(itemView);

            travelImage = itemView.findViewById(R.id.travel_image);
            travelText = itemView.findViewById(R.id.travel_text);
        }
    }

    @Override
    public int getItemCount() {
        return 1;
    }
}
