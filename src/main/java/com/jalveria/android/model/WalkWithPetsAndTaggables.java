/*
 * Room relation result that adds the five kinds of taggables to WalkWithPetsOnWalk, each list
 * loaded from its own table by matching walkId to the walk's id; WalkAll builds on it with points.
 */
package com.jalveria.android.model;

import androidx.room.Relation;

import com.jalveria.android.model.entity.Note;
import com.jalveria.android.model.entity.Pee;
import com.jalveria.android.model.entity.Photo;
import com.jalveria.android.model.entity.Poo;
import com.jalveria.android.model.entity.Video;

import java.util.ArrayList;
import java.util.List;

/**
 * A walk with its pets and everything recorded on it, deleted items included. The lists are never
 * null.
 */
public class WalkWithPetsAndTaggables extends WalkWithPetsOnWalk {

    /**
     * entity names the table to read because the element type is the wrapper, not Note; Room then
     * loads each note's pets through its own relation.
     */
    @Relation(parentColumn = "id", entityColumn = "walkId", entity = Note.class)
    public List<NoteWithPets> notes = new ArrayList<>();

    @Relation(parentColumn = "id", entityColumn = "walkId", entity = Pee.class)
    public List<PeeWithPets> pees = new ArrayList<>();

    @Relation(parentColumn = "id", entityColumn = "walkId", entity = Poo.class)
    public List<PooWithPets> poos = new ArrayList<>();

    @Relation(parentColumn = "id", entityColumn = "walkId", entity = Photo.class)
    public List<PhotoWithPets> photos = new ArrayList<>();

    /**
     * WalkAll.findUnTranscodedVideos filters this list on transcodedLocalPath, deleted and failed.
     */
    @Relation(parentColumn = "id", entityColumn = "walkId", entity = Video.class)
    public List<VideoWithPets> videos = new ArrayList<>();
}
