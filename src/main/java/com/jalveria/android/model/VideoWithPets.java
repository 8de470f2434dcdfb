/*
 * Room query result that pairs one Video row with the pets tagged on it.
 */
package com.jalveria.android.model;

import androidx.room.Embedded;
import androidx.room.Junction;
import androidx.room.Relation;

import com.jalveria.android.model.entity.Video;
import com.jalveria.android.model.entity.Pet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A video with the pets tagged on it.
 */
public class VideoWithPets implements Serializable {

    @Embedded
    public Video video;

    /**
     * Room fills this through pet_video_cross_ref, matching its guid to the video's and its petId
     * to Pet's; the empty default means no tags.
     */
    @Relation(parentColumn = "guid", entityColumn = "petId", associateBy = @Junction(PetVideoCrossRef.class))
    public List<Pet> pets = new ArrayList<>();
}
