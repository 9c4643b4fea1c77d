/*
 * Holds the low and high temperature strings and the condition for one weather cell. adapter()
 * builds a new CurrentWeatherAdapter on each call, and that adapter reads these fields once;
 * setAsInBubble only sets a flag, and a tap does nothing.
 */
package com.dorsavia.eventcast.models.collection_section_compatable.current_weather;

import android.support.v7.widget.RecyclerView;

import com.dorsavia.eventcast.helpers.WeatherHelper;
import com.dorsavia.eventcast.list.collection_section.CollectionSection;

public class CurrentWeatherVM implements CollectionSection.CollectionSectionCompatibleViewModel {
    String low;
    String high;
    public Boolean isInBubble = false;
    WeatherHelper.WeatherCondition condition;

    public CurrentWeatherVM(String low, String high, WeatherHelper.WeatherCondition condition) {
        this.low = low;
        this.high = high;
        this.condition = condition;
    }

    @Override
    public RecyclerView.Adapter adapter() {
        return new CurrentWeatherAdapter(this);
    }

    @Override
    public void setAsInBubble() {
        isInBubble = true;
    }

    @Override
    public void wasSelected() {

    }
}
