/*
 * Groups the ItemSelectionState enum, which marks a list item as included, excluded or neither.
 */
package com.dorsavia.eventcast.list.display_list_helpers;

public class ListOption {
    public enum ItemSelectionState {
        Included,
        Excluded,
        Neither
    }
}
