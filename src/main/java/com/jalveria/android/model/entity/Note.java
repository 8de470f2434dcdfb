/*
 * Room entity for a text note on a walk; walk, position, time and flags come from Taggable, and
 * walkId is indexed because the walk relations match on it.
 */
package com.jalveria.android.model.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import com.jalveria.android.model.Taggable;

import java.util.Date;
import java.util.UUID;

@Entity(tableName = "note", indices = {@Index("walkId")})
public class Note extends Taggable {

    // Each new instance gets a fresh random key; Room overwrites it with the stored value when
    // loading a row.
    @PrimaryKey
    @NonNull
    public UUID noteId = UUID.randomUUID();

    public String body;

    public Note() {
    }

    // Ignored by Room, which builds rows through the no-argument constructor; a null point leaves
    // lat and lng at 0.
    @Ignore
    public Note(UUID walkId, Point point, Date dateTime, String body) {
        super(walkId, point, dateTime);
        this.body = body;
    }
}
