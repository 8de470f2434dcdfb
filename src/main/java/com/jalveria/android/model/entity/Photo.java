/*
 * Room entity for a photo on a walk, adding to Taggable the file and thumbnail paths, EXIF date
 * and position, and whether it came from the camera or the library.
 */
package com.jalveria.android.model.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import com.jalveria.android.model.Taggable;

import java.util.Date;
import java.util.UUID;

/**
 * A photo taken or picked during a walk. The caller sets guid.
 */
@Entity(tableName = "photo", indices = {@Index("walkId")})
public class Photo extends Taggable {

    // No default, unlike Note and Pee, so guid must be assigned before insert.
    @PrimaryKey
    @NonNull
    public UUID guid;

    public String photoPath;

    public Date exifDate;

    // Kept apart from Taggable's lat and lng.
    public double exifLat;

    public double exifLng;

    public ImageSource imageSource;

    public String localThumbnailPath;

    public enum ImageSource {
        CAMERA,
        PHOTO_LIBRARY
    }
}
