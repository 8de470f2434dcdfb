/*
 * Room entity for a poo tag on a walk, indexed by walkId; the convenience constructor passes
 * walkId, point and dateTime to Taggable, and each new instance gets a random UUID key.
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

@Entity(tableName = "poo", indices = {@Index("walkId")})
public class Poo extends Taggable {

    // Room fills public fields after calling the no-arg constructor, so a loaded row's stored id
    // replaces this fresh random one.
    @PrimaryKey
    @NonNull
    public UUID pooId = UUID.randomUUID();

    public Poo() {
    }

    @Ignore
    public Poo(UUID walkId, Point point, Date dateTime) {
        super(walkId, point, dateTime);
    }
}
