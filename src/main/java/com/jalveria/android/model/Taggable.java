package com.jalveria.android.model;

import androidx.annotation.NonNull;

import com.jalveria.android.model.entity.Point;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

/**
 * Something recorded on a walk at a place and time (note, pee, poo, photo, video) that pets can be
 * tagged on. Its fields are columns of each subclass's table. A lat or lng of 0 means no location.
 */
public abstract class Taggable implements Serializable {

    @NonNull
    public UUID walkId;

    public double lat;

    public double lng;

    public Date dateTime;

    public boolean saved;

    public boolean deleted;

    public Taggable() {
    }

    /**
     * A null point (the walk has no points yet) leaves lat and lng at 0.
     */
    protected Taggable(UUID walkId, Point point, Date dateTime) {
        this.walkId = walkId;
        if (point != null) {
            this.lat = point.lat;
            this.lng = point.lng;
        }
        this.dateTime = dateTime;
    }
}
