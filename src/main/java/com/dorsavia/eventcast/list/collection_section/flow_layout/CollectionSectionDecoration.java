package com.dorsavia.eventcast.list.collection_section.flow_layout;

/**
 * Only used as a field type so far; nothing reads it.
 */
public class CollectionSectionDecoration {
}
