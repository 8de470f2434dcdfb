package com.jalveria.android.model.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import com.jalveria.android.model.Taggable;

import java.util.Date;
import java.util.UUID;

/**
 * A video recorded or picked during a walk. The caller sets guid. transcodedLocalPath stays null
 * until the video is transcoded; failed marks a video that could not be processed.
 */
@Entity(tableName = "video", indices = {@Index("walkId")})
public class Video extends Taggable {

    @PrimaryKey
    @NonNull
    public UUID guid;

    public String originalLocalPath;

    public String transcodedLocalPath;

    public Date exifDate;

    public double exifLat;

    public double exifLng;

    public Date date;

    public long fileSize;

    public Integer width;

    public Integer height;

    public String localThumbnailPath;

    public String s3Path;

    public VideoSource videoSource;

    public boolean failed;

    public enum VideoSource {
        CAMERA,
        PHOTO_LIBRARY
    }
}
