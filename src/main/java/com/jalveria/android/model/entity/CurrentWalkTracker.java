package com.jalveria.android.model.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.UUID;

/**
 * Single row naming the walk that is current (in progress or about to start).
 */
@Entity(tableName = "current_walk_tracker")
public class CurrentWalkTracker {

    @PrimaryKey
    public Integer walkTrackerId;

    @NonNull
    public UUID walkId;
}
