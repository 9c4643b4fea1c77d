/*
 * View model for a collapsible header with a title, a subtitle, and two badge counts: one for
 * scheduled items and one for not-scheduled items. It hands a new
 * TitleSubtitleCountsDropdownHeaderAdapter to the list on request. Content equality and diff
 * identity use different fields: equals checks the two counts and the collapsed field, while
 * diffIdentifier is built from the title, subtitle, group id and section id.
 */
package com.dorsavia.eventcast.views.crvs.title_subtitle_counts_dropdown_header;

import android.support.v7.widget.RecyclerView;

import com.dorsavia.eventcast.list.collection_section.CollectionSection;
import com.dorsavia.eventcast.list.collection_section.CollectionSectionGroup;

public class TitleSubtitleCountsDropdownHeaderVM implements CollectionSection.CollectionSectionCompatibleViewModel {
    String title;
    String subtitle;
    Boolean faded;
    Boolean collapsed;
    CollectionSectionGroup collectionSectionGroup;
    CollectionSection collectionSection;
    int scheduledBadgeCount;
    int notScheduledBadgeCount;


    public Boolean isInBubble = false;
    String diffIdentifier() {
        // The parts are joined with no separator, so title "ab" with subtitle "c" yields the same
        // prefix as title "a" with subtitle "bc". collectionSectionGroup and collectionSection
        // must be non-null.
        return title + subtitle + collectionSectionGroup.id + collectionSection.computedId;
    }
    /**
     * Title, subtitle and faded are not compared here. A header whose text changes while its
     * counts and collapsed field stay the same is therefore reported equal.
     */
    @Override public boolean equals(Object other){
        if (other instanceof TitleSubtitleCountsDropdownHeaderVM) {
            if (((TitleSubtitleCountsDropdownHeaderVM) other).scheduledBadgeCount !=scheduledBadgeCount)
                return false;
            if (((TitleSubtitleCountsDropdownHeaderVM) other).notScheduledBadgeCount !=notScheduledBadgeCount)
                return false;
            if (((TitleSubtitleCountsDropdownHeaderVM) other).collapsed != collapsed)
                return false;

            return true;
        } else {
            return false;
        }
    }
    String headerTitle(){
        return this.title;
    }
    String headerSubtitle(){
        return this.subtitle;
    }


    /**
     * faded and collapsed are boxed and may be null.
     */
    public TitleSubtitleCountsDropdownHeaderVM(String title, String subtitle, Boolean faded, Boolean collapsed, CollectionSectionGroup collectionSectionGroup, CollectionSection collectionSection,int scheduledBadgeCount, int notScheduledBadgeCount) {
        this.title=title;
        this.subtitle=subtitle;
        this.faded=faded;
        this.collapsed=collapsed;
        this.collectionSectionGroup=collectionSectionGroup;
        this.collectionSection=collectionSection;
        this.scheduledBadgeCount=scheduledBadgeCount;
        this.notScheduledBadgeCount=notScheduledBadgeCount;


    }

    @Override public RecyclerView.Adapter adapter() {
        TitleSubtitleCountsDropdownHeaderAdapter adapter = new TitleSubtitleCountsDropdownHeaderAdapter(this);
        return adapter;
    }

    @Override public void wasSelected() {
    }
    @Override public void setAsInBubble(){
        isInBubble=true;
    }
}
