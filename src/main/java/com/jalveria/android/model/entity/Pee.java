/*
 * Room entity for a pee on a walk, carrying only Taggable's columns plus its own random key.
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

@Entity(tableName = "pee", indices = {@Index("walkId")})
public class Pee extends Taggable {

    // Set at construction, so each new Pee has a distinct key before insert.
    @PrimaryKey
    @NonNull
    public UUID peeId = UUID.randomUUID();

    public Pee() {
    }

    // Ignored by Room so it uses the no-argument constructor; a null point leaves lat and lng at
    // 0.
    @Ignore
    public Pee(UUID walkId, Point point, Date dateTime) {
        super(walkId, point, dateTime);
    }
}
