package com.dorsavia.eventcast.bucket.models.extra.event;

/**
 * Only used as a parameter type so far; nothing reads it.
 */
public class EventAdapter1VM {
    public static class EventBadge {
    }
}
