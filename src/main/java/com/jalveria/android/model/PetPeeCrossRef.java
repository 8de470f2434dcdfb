package com.jalveria.android.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Index;

import java.util.UUID;

/**
 * Tags a pet on a pee: one row per (peeId, petId).
 */
@Entity(tableName = "pet_pee_cross_ref", primaryKeys = {"peeId", "petId"}, indices = {@Index("petId")})
public class PetPeeCrossRef {

    @NonNull
    public UUID peeId;

    public long petId;
}
