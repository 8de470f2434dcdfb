/*
 * Room query result that pairs one Note row with the pets tagged on it.
 */
package com.jalveria.android.model;

import androidx.room.Embedded;
import androidx.room.Junction;
import androidx.room.Relation;

import com.jalveria.android.model.entity.Note;
import com.jalveria.android.model.entity.Pet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A note with the pets tagged on it.
 */
public class NoteWithPets implements Serializable {

    @Embedded
    public Note note;

    /**
     * Room fills this through pet_note_cross_ref, matching its noteId to the note's and its petId
     * to Pet's; the empty default means no tags.
     */
    @Relation(parentColumn = "noteId", entityColumn = "petId", associateBy = @Junction(PetNoteCrossRef.class))
    public List<Pet> pets = new ArrayList<>();
}
