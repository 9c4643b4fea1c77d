package com.dorsavia.eventcast.models;

/**
 * Only used as a field type so far; nothing reads it.
 */
public class TimeSection {
}
