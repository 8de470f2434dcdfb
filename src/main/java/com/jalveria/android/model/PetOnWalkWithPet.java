package com.jalveria.android.model;

import androidx.room.Embedded;
import androidx.room.Relation;

import com.jalveria.android.model.entity.Pet;
import com.jalveria.android.model.entity.PetOnWalk;

import java.io.Serializable;

/**
 * A pet's row on a walk with its Pet. pet is null when the pet row no longer exists.
 */
public class PetOnWalkWithPet implements Serializable {

    @Embedded
    public PetOnWalk pow;

    @Relation(parentColumn = "petId", entityColumn = "petId")
    public Pet pet;
}
