package com.jalveria.android.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Index;

import java.util.UUID;

/**
 * Tags a pet on a note: one row per (noteId, petId).
 */
@Entity(tableName = "pet_note_cross_ref", primaryKeys = {"noteId", "petId"}, indices = {@Index("petId")})
public class PetNoteCrossRef {

    @NonNull
    public UUID noteId;

    public long petId;
}
