package com.jalveria.android.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Index;

import java.util.UUID;

/**
 * Tags a pet on a video: one row per (guid, petId).
 */
@Entity(tableName = "pet_video_cross_ref", primaryKeys = {"guid", "petId"}, indices = {@Index("petId")})
public class PetVideoCrossRef {

    @NonNull
    public UUID guid;

    public long petId;
}
