package com.jalveria.android.model.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Ignore;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

/**
 * A GPS position recorded on a walk. osDateTime is when the app recorded it, gpsDateTime the fix
 * time the location reported. saved is set once the point has been uploaded.
 */
@Entity(tableName = "point",
        indices = {@Index("walkId")},
        foreignKeys = {@ForeignKey(
                entity = Walk.class,
                parentColumns = "id",
                childColumns = "walkId",
                onDelete = ForeignKey.CASCADE
        )})
public class Point implements Serializable {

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

    public boolean saved;

    public Point() {
    }

    @Ignore
    public Point(UUID walkId, double lat, double lng, Date osDateTime, Date gpsDateTime) {
        this.walkId = walkId;
        this.lat = lat;
        this.lng = lng;
        this.osDateTime = osDateTime;
        this.gpsDateTime = gpsDateTime;
    }
}
