package com.jalveria.android.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Index;

import java.util.UUID;

/**
 * Tags a pet on a poo: one row per (pooId, petId).
 */
@Entity(tableName = "pet_poo_cross_ref", primaryKeys = {"pooId", "petId"}, indices = {@Index("petId")})
public class PetPooCrossRef {

    @NonNull
    public UUID pooId;

    public long petId;
}
