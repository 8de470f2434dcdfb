package com.jalveria.android.model.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Ignore;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import java.util.Date;
import java.util.UUID;

/**
 * A fallback position kept while a walk has no accurate Point yet, so a walk that ends with none
 * still has a location.
 */
@Entity(tableName = "backup_point",
        indices = {@Index("walkId")},
        foreignKeys = {@ForeignKey(
                entity = Walk.class,
                parentColumns = "id",
                childColumns = "walkId",
                onDelete = ForeignKey.CASCADE
        )})
public class BackupPoint {

    @PrimaryKey(autoGenerate = true)
    public long id;

    @NonNull
    public UUID walkId;

    public double lat;

    public double lng;

    @NonNull
    public Date osDateTime;

    @NonNull
    public Date gpsDateTime;

    public BackupPoint() {
    }

    @Ignore
    public BackupPoint(UUID walkId, double lat, double lng, Date osDateTime, Date gpsDateTime) {
        this.walkId = walkId;
        this.lat = lat;
        this.lng = lng;
        this.osDateTime = osDateTime;
        this.gpsDateTime = gpsDateTime;
    }
}
