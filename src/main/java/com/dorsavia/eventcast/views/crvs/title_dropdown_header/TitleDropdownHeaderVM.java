/*
 * View model for a collapsible titled section header. It holds the title, the collapsed flag, and
 * the group and section it belongs to, and gives a fresh TitleDropdownHeaderAdapter to the list
 * that asks for one. Equality looks only at the collapsed field, while diffIdentifier is built
 * from the title plus the group and section ids.
 */
package com.dorsavia.eventcast.views.crvs.title_dropdown_header;

import android.support.v7.widget.RecyclerView;

import com.dorsavia.eventcast.list.collection_section.CollectionSection;
import com.dorsavia.eventcast.list.collection_section.CollectionSectionGroup;

public class TitleDropdownHeaderVM implements CollectionSection.CollectionSectionCompatibleViewModel {
    String title;
    Boolean collapsed;
    CollectionSectionGroup collectionSectionGroup;
    CollectionSection collectionSection;

    public Boolean isInBubble = false;
    /**
     * Concatenates the parts with no separator, so collectionSectionGroup and collectionSection
     * must be non-null or this throws.
     */
    String diffIdentifier() {
        return title + collectionSectionGroup.id + collectionSection.computedId;
    }
    @Override public boolean equals(Object other){
        if (other instanceof TitleDropdownHeaderVM) {
            return ((TitleDropdownHeaderVM) other).collapsed == collapsed;
        } else {
            return false;
        }
    }

    public TitleDropdownHeaderVM(String title,Boolean collapsed,CollectionSectionGroup collectionSectionGroup,CollectionSection collectionSection) {
        this.title=title;this.collapsed=collapsed;this.collectionSectionGroup=collectionSectionGroup;this.collectionSection=collectionSection;
    }

    @Override public RecyclerView.Adapter adapter() {
        TitleDropdownHeaderAdapter adapter = new TitleDropdownHeaderAdapter(this);
        return adapter;
    }

    @Override public void wasSelected() {
    }
    @Override public void setAsInBubble(){
        isInBubble=true;
    }
}
