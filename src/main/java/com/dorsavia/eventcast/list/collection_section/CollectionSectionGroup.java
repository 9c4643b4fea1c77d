package com.dorsavia.eventcast.list.collection_section;

import java.util.ArrayList;

/**
 * Sections shown together, in order.
 */
public class CollectionSectionGroup {
    public String id;
    public ArrayList<CollectionSection> collectionSections = new ArrayList<>();
}
