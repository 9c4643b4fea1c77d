package com.dorsavia.eventcast.controllers;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.dorsavia.eventcast.R;
import com.dorsavia.eventcast.bucket.models.base.Accommodation;
import com.dorsavia.eventcast.helpers.DatastoreObjectQueryHelper.DatastoreObjectQueryHelper;
import com.dorsavia.eventcast.helpers.MainActivityHelper;
import com.dorsavia.eventcast.helpers.PollHelper;
import com.dorsavia.eventcast.helpers.TimeHelper;
import com.dorsavia.eventcast.list.collection_section.CollectionSection;
import com.dorsavia.eventcast.list.collection_section.CollectionSectionGroup;
import com.dorsavia.eventcast.list.collection_section.CollectionSectionPart;
import com.dorsavia.eventcast.views.crvs.title_dropdown_header.TitleDropdownHeaderVM;
import com.dorsavia.eventcast.views.crvs.title_header.TitleHeaderVM;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import io.realm.Sort;

/**
 * The launcher screen: one vertical list of the event's sections, each header followed by the
 * section's objects, every view model drawn by its own adapter. It is each section's delegate and
 * redraws the list when one tells it that it changed.
 */
public class MainActivity extends Activity implements CollectionSection.CollectionSectionDelegate {

    /**
     * TimeHelper's ticks run for the whole process, so they are started only once.
     */
    private static boolean timeNotificationsStarted = false;

    CollectionSectionGroup collectionSectionGroup = new CollectionSectionGroup();
    RecyclerView list;
    RowsAdapter rowsAdapter = new RowsAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        list = findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(rowsAdapter);

        MainActivityHelper.getInstance().mainActivity = this;
        TimeHelper.getInstance().context = getApplicationContext();
        PollHelper.getInstance().context = getApplicationContext();
        if (!timeNotificationsStarted) {
            TimeHelper.getInstance().startTimeNotifications();
            timeNotificationsStarted = true;
        }

        collectionSectionGroup.id = "main";
        CollectionSection gettingThere = addSection("Getting there", CollectionSection.TitleStyle.Standard);
        ArrayList<Object> parts = new ArrayList<>();
        for (String type : new String[]{"currentWeather", "drivingTime"}) {
            CollectionSectionPart part = new CollectionSectionPart();
            part.type = type;
            part.address = getString(R.string.event_address);
            part.delegate = gettingThere;
            part.setupAfterVariablesSetTooLazyToPutThemAllInInitializer();
            parts.add(part);
        }
        gettingThere.resetManualCollectionSection(parts, new HashMap<>());

        addQuerySection("Activities", CollectionSection.TitleStyle.TitleDropdown, com.dorsavia.eventcast.bucket.models.base.Activity.class);
        addQuerySection("Accommodations", CollectionSection.TitleStyle.Standard, Accommodation.class);
    }

    /**
     * The sections' helpers would go on fetching and calling back for a screen that is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (CollectionSection section : collectionSectionGroup.collectionSections) {
            for (Object object : section.unpreparedObjects) {
                if (object instanceof CollectionSectionPart) {
                    ((CollectionSectionPart) object).stopUpdates();
                } else if (object instanceof DatastoreObjectQueryHelper) {
                    ((DatastoreObjectQueryHelper) object).stopUpdates();
                }
            }
        }
    }

    CollectionSection addSection(String title, CollectionSection.TitleStyle titleStyle) {
        CollectionSection section = CollectionSection.manualCollectionSection(title, title);
        section.titleStyle = titleStyle;
        section.collectionSectionGroup = collectionSectionGroup;
        section.delegate = this;
        if (titleStyle == CollectionSection.TitleStyle.TitleDropdown) {
            section.titleDropdownHeaderVM = new TitleDropdownHeaderVM(title, section.initiallyCollapsed, collectionSectionGroup, section);
        } else {
            section.titleHeaderVM = new TitleHeaderVM(title, section.contentsShouldBeFaded, collectionSectionGroup, section);
        }
        collectionSectionGroup.collectionSections.add(section);
        return section;
    }

    /**
     * A section holding every stored object of the type, sorted by name.
     */
    void addQuerySection(String title, CollectionSection.TitleStyle titleStyle, Class objectType) {
        CollectionSection section = addSection(title, titleStyle);
        DatastoreObjectQueryHelper query = new DatastoreObjectQueryHelper(objectType, null, new ArrayList<>(Collections.singletonList("name")), new ArrayList<>(Collections.singletonList(Sort.ASCENDING)), false);
        query.reset(null);
        section.resetManualCollectionSection(new ArrayList<>(Collections.singletonList(query)), new HashMap<>());
    }

    @Override
    public void collectionSectionDidUpdate(CollectionSection collectionSection) {
        ArrayList<RecyclerView.Adapter> adapters = new ArrayList<>();
        for (CollectionSection section : collectionSectionGroup.collectionSections) {
            ArrayList<CollectionSection.CollectionSectionCompatibleViewModel> viewModels = new ArrayList<>();
            viewModels.add(section.titleStyle == CollectionSection.TitleStyle.TitleDropdown ? section.titleDropdownHeaderVM : section.titleHeaderVM);
            viewModels.addAll(section.objects());
            for (CollectionSection.CollectionSectionCompatibleViewModel viewModel : viewModels) {
                adapters.add(viewModel.adapter());
            }
        }
        list.getRecycledViewPool().clear();
        rowsAdapter.reset(adapters);
    }

    /**
     * The list's adapter: row i is the one row of the i-th view model's own adapter, which creates
     * and binds it, so a cell sized from its parent gets the laid-out list's width. Every reset
     * gives the rows new view types, so a row is only ever bound by the adapter that created it
     * (rows keep their creator's click listeners).
     */
    static class RowsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        ArrayList<RecyclerView.Adapter> adapters = new ArrayList<>();
        int firstViewType = 0;

        void reset(ArrayList<RecyclerView.Adapter> adapters) {
            firstViewType += this.adapters.size();
            this.adapters = adapters;
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            return firstViewType + position;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return adapters.get(viewType - firstViewType).onCreateViewHolder(parent, 0);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            adapters.get(position).onBindViewHolder(holder, 0);
        }

        @Override
        public int getItemCount() {
            return adapters.size();
        }
    }
}
