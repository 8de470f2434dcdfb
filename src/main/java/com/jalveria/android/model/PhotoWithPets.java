/*
 * Room query result that pairs one Photo row with the pets tagged on it.
 */
package com.jalveria.android.model;

import androidx.room.Embedded;
import androidx.room.Junction;
import androidx.room.Relation;

import com.jalveria.android.model.entity.Photo;
import com.jalveria.android.model.entity.Pet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A photo with the pets tagged on it.
 */
public class PhotoWithPets implements Serializable {

    @Embedded
    public Photo photo;

    /**
     * Room fills this through pet_photo_cross_ref, matching its guid to the photo's and its petId
     * to Pet's; the empty default means no tags.
     */
    @Relation(parentColumn = "guid", entityColumn = "petId", associateBy = @Junction(PetPhotoCrossRef.class))
    public List<Pet> pets = new ArrayList<>();
}
