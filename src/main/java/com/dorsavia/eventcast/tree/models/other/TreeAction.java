package com.dorsavia.eventcast.tree.models.other;

/**
 * Only used as a field type so far; nothing reads it.
 */
public class TreeAction {
}
