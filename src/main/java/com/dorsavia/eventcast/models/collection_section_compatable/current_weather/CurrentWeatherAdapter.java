/*
 * Shows a current-weather view model as a single grid cell: a bold black low temperature followed
 * by a one-character mark, beside an icon chosen from the weather condition. The constructor
 * builds each styled string once from the view model, so later changes to its fields are not shown
 * by this adapter. onCreateViewHolder inflates a fixed-size row, and onBindViewHolder fills it
 * from those prebuilt strings and the condition. getItemCount fixes the list at one cell.
 */
package com.dorsavia.eventcast.models.collection_section_compatable.current_weather;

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

public class CurrentWeatherAdapter extends RecyclerView.Adapter<CurrentWeatherAdapter.ViewHolder>{
    /**
     * The view model read by the constructor and by onBindViewHolder; the adapter keeps the
     * reference it is given.
     */
    CurrentWeatherVM object;
    LayoutInflater mInflater;

    /**
     * Styled strings built once in the constructor with span flags 0; onBindViewHolder joins
     * amount1 and unitString into the temperature text.
     */
    SpannableString amount1;
    SpannableString amount2;
    SpannableString unitString;
    SpannableString unitString2;
    SpannableString spaceString;
    SpannableString dashString;
    SpannableString lowString;
    SpannableString highString;

    public CurrentWeatherAdapter(CurrentWeatherVM object) {
        this.object = object;
        mInflater = (LayoutInflater) EventCastApplication.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        // low and high must be non-null, because their lengths set each span's end so the bold and
        // black spans cover the whole value; e.g. low "12" is spanned from 0 to 2.
        amount1 = new SpannableString(object.low);
        amount1.setSpan(new StyleSpan(Typeface.BOLD), 0, object.low.length(), 0);
        amount1.setSpan(new ForegroundColorSpan(Color.BLACK), 0, object.low.length(), 0);


        amount2 = new SpannableString(object.high);
        amount2.setSpan(new StyleSpan(Typeface.BOLD), 0, object.high.length(), 0);
        amount2.setSpan(new ForegroundColorSpan(Color.BLACK), 0, object.high.length(), 0);


        // A one-character string, so its spans run from 0 to 1.
        unitString = new SpannableString("\u00ba");
        unitString.setSpan(new StyleSpan(Typeface.BOLD), 0, 1, 0);
        unitString.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 1, 0);

        unitString2 = new SpannableString("\u00ba");
        unitString2.setSpan(new StyleSpan(Typeface.BOLD), 0, 1, 0);
        unitString2.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 1, 0);

        spaceString = new SpannableString(" ");

        dashString = new SpannableString("-");
        dashString.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 1, 0);

        // Single dark grey letters, unlike the black value strings.
        lowString = new SpannableString("L");
        lowString.setSpan(new ForegroundColorSpan(Color.DKGRAY), 0, 1, 0);

        highString = new SpannableString("H");
        highString.setSpan(new ForegroundColorSpan(Color.DKGRAY), 0, 1, 0);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView weatherIcon;
        TextView temperatureText;

        public ViewHolder(View itemView) {
            super(itemView);
            weatherIcon = itemView.findViewById(R.id.weather_icon);
            temperatureText = itemView.findViewById(R.id.temperature_text);

        }
    }

    @NonNull
    @Override
    public CurrentWeatherAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with no parent, so the row's root layout params from XML are not applied; the
        // next lines set them in code.
        View row = mInflater.inflate(R.layout.row_current_weather, null, false);
        // Width is a third of the parent, e.g. 900 px gives 300 px, and height is a fixed 130 px;
        // a parent not yet laid out has width 0.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(parent.getWidth() / 3, 130);
        row.setLayoutParams(params);

        CurrentWeatherAdapter.ViewHolder vh = new CurrentWeatherAdapter.ViewHolder(row);
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull CurrentWeatherAdapter.ViewHolder holder, int position) {
        // Only the low value is shown: low "12" gives bold black "12" followed by the mark.
        holder.temperatureText.setText(TextUtils.concat(amount1, unitString));

        // A null condition, or one with no case below, skips the switch and leaves the icon as it
        // is.
        if (object.condition != null) {
            // Day and night share a drawable in every pair except clear sky, which picks sun or
            // moon; few clouds uses the sun-and-cloud icon at night too.
            switch (object.condition) {
                case ClearSkyDay:
                    holder.weatherIcon.setImageResource(R.drawable.ic_sun);
                    break;
                case ClearSkyNight:
                    holder.weatherIcon.setImageResource(R.drawable.ic_moon);
                    break;
                case FewCloudsDay:
                    holder.weatherIcon.setImageResource(R.drawable.ic_sun_cloud);
                    break;
                case FewCloudsNight:
                    holder.weatherIcon.setImageResource(R.drawable.ic_sun_cloud);
                    break;
                case ScatteredCloudsDay:
                    holder.weatherIcon.setImageResource(R.drawable.ic_clouds);
                    break;
                case ScatteredCloudsNight:
                    holder.weatherIcon.setImageResource(R.drawable.ic_clouds);
                    break;
                case BrokenCloudsDay:
                    holder.weatherIcon.setImageResource(R.drawable.ic_clouds);
                    break;
                case BrokenCloudsNight:
                    holder.weatherIcon.setImageResource(R.drawable.ic_clouds);
                    break;
                case ShowerRainDay:
                    holder.weatherIcon.setImageResource(R.drawable.ic_rainfall);
                    break;
                case ShowerRainNight:
                    holder.weatherIcon.setImageResource(R.drawable.ic_rainfall);
                    break;
                case RainDay:
                    holder.weatherIcon.setImageResource(R.drawable.ic_rainfall);
                    break;
                case RainNight:
                    holder.weatherIcon.setImageResource(R.drawable.ic_rainfall);
                    break;
                case ThunderstormDay:
                    holder.weatherIcon.setImageResource(R.drawable.ic_thunder);
                    break;
                case ThunderstormNight:
                    holder.weatherIcon.setImageResource(R.drawable.ic_thunder);
                    break;
                case SnowDay:
                    holder.weatherIcon.setImageResource(R.drawable.ic_snow);
                    break;
                case SnowNight:
                    holder.weatherIcon.setImageResource(R.drawable.ic_snow);
                    break;
                case MistDay:
                    holder.weatherIcon.setImageResource(R.drawable.ic_fog);
                    break;
                case MistNight:
                    holder.weatherIcon.setImageResource(R.drawable.ic_fog);
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // Always one cell, whatever position is later passed to onBindViewHolder.
        return 1;
    }
}
