package com.jalveria.android.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Index;

import java.util.UUID;

/**
 * Tags a pet on a photo: one row per (guid, petId).
 */
@Entity(tableName = "pet_photo_cross_ref", primaryKeys = {"guid", "petId"}, indices = {@Index("petId")})
public class PetPhotoCrossRef {

    @NonNull
    public UUID guid;

    public long petId;
}
