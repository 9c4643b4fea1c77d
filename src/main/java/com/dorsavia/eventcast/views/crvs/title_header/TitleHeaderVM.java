/*
 * Plain header view model holding a title, an optional faded flag, and the group and section it
 * sits in. adapter() wraps it in a new TitleHeaderAdapter, which reads title and faded when
 * binding. equals compares only faded, and wasSelected does nothing.
 */
package com.dorsavia.eventcast.views.crvs.title_header;

import android.support.v7.widget.RecyclerView;

import com.dorsavia.eventcast.list.collection_section.CollectionSection;
import com.dorsavia.eventcast.list.collection_section.CollectionSectionGroup;

public class TitleHeaderVM implements CollectionSection.CollectionSectionCompatibleViewModel {
    public String title;
    Boolean faded;
    CollectionSectionGroup collectionSectionGroup;
    CollectionSection collectionSection;

    public Boolean isInBubble = false;
    /**
     * Joins title, group id and section computedId with no separator, so the group and section
     * must be set or this throws NullPointerException.
     */
    String diffIdentifier() {
        return title + collectionSectionGroup.id + collectionSection.computedId;
    }
    @Override public boolean equals(Object other){
        if (other instanceof TitleHeaderVM) {
            return ((TitleHeaderVM) other).faded == faded;
        } else {
            return false;
        }
    }

    public TitleHeaderVM(String title,Boolean faded,CollectionSectionGroup collectionSectionGroup,CollectionSection collectionSection) {
        this.title=title;this.faded=faded;this.collectionSectionGroup=collectionSectionGroup;this.collectionSection=collectionSection;
    }

    @Override public RecyclerView.Adapter adapter() {
        TitleHeaderAdapter adapter = new TitleHeaderAdapter(this);
        return adapter;
    }

    @Override public void wasSelected() {
    }
    @Override public void setAsInBubble(){
        // This is a one-way switch: nothing in this class sets isInBubble back to false.
        isInBubble=true;
    }
}
