package com.jalveria.android.model.timeline;

/**
 * Kind of a timeline row: the walk's start and end, or one recorded item.
 */
public enum TimelineItemType {
    START_OF_WALK,
    END_OF_WALK,
    PEE,
    POO,
    PHOTO,
    VIDEO,
    NOTE
}
