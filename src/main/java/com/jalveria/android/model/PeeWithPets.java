/*
 * Room query result that pairs one Pee row with the pets tagged on it.
 */
package com.jalveria.android.model;

import androidx.room.Embedded;
import androidx.room.Junction;
import androidx.room.Relation;

import com.jalveria.android.model.entity.Pee;
import com.jalveria.android.model.entity.Pet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A pee with the pets tagged on it.
 */
public class PeeWithPets implements Serializable {

    @Embedded
    public Pee pee;

    /**
     * Room fills this through pet_pee_cross_ref, matching its peeId to the pee's and its petId to
     * Pet's; the empty default means no tags.
     */
    @Relation(parentColumn = "peeId", entityColumn = "petId", associateBy = @Junction(PetPeeCrossRef.class))
    public List<Pet> pets = new ArrayList<>();
}
