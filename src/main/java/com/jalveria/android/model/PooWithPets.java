/*
 * Room query result that pairs one Poo row with the pets tagged on it.
 */
package com.jalveria.android.model;

import androidx.room.Embedded;
import androidx.room.Junction;
import androidx.room.Relation;

import com.jalveria.android.model.entity.Poo;
import com.jalveria.android.model.entity.Pet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A poo with the pets tagged on it.
 */
public class PooWithPets implements Serializable {

    @Embedded
    public Poo poo;

    /**
     * Room fills this through pet_poo_cross_ref, matching its pooId to the poo's and its petId to
     * Pet's; the empty default means no tags.
     */
    @Relation(parentColumn = "pooId", entityColumn = "petId", associateBy = @Junction(PetPooCrossRef.class))
    public List<Pet> pets = new ArrayList<>();
}
