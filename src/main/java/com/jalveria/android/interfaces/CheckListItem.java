package com.jalveria.android.interfaces;

/**
 * A row of the checklist dialog: a pet's header or one of its checklist items.
 */
public interface CheckListItem {
    long getPetId();

    String getName();

    boolean IsChecked();

    boolean isHeader();
}
