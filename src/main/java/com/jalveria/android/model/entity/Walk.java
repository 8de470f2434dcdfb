/*
 * Room entity for one walk, keyed by a locally generated UUID, with an optional remoteId and two
 * sync flags. Null start and end times encode whether the walk has begun or finished. The
 * cancelled and distance columns carry schema defaults, so rows that omit them read as false and
 * 0.0.
 */
package com.jalveria.android.model.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

@Entity(tableName = "walk_table")
public class Walk implements Serializable {

    @PrimaryKey
    @NonNull
    public UUID id;

    @ColumnInfo(name="remoteId")
    public Long remoteId;

    @ColumnInfo(name="localSyncComplete")
    public boolean localSyncComplete;

    @ColumnInfo(name="remoteSyncComplete")
    public boolean remoteSyncComplete;

    @ColumnInfo
    public Date startDateTime;

    @ColumnInfo
    public Date endDateTime;

    @ColumnInfo
    public boolean checkInMode;

    @ColumnInfo(name="cancelled", defaultValue = "false")
    public boolean cancelled;

    @ColumnInfo(defaultValue = "0.0")
    public double distance;

    public Walk() {}

    public boolean isStarted() {
        return this.startDateTime != null;
    }

    public boolean isEnded() {
        return this.endDateTime != null;
    }

    public static Walk build() {
        Walk w = new Walk();
        w.id = UUID.randomUUID();
        return w;
    }

}
