package com.jalveria.android.model;

import androidx.room.Relation;

import com.annimon.stream.Stream;
import com.jalveria.android.model.entity.Point;

import java.util.ArrayList;
import java.util.List;

/**
 * A walk with its pets, taggables and GPS points. points run oldest first: index 0 is the start,
 * the last one the latest position.
 */
public class WalkAll extends WalkWithPetsAndTaggables {

    @Relation(parentColumn = "id", entityColumn = "walkId")
    public List<Point> points = new ArrayList<>();

    /**
     * Points not yet uploaded.
     */
    public List<Point> findUnsavedPoints() {
        return Stream.of(points).filter(p -> !p.saved).toList();
    }

    /**
     * Videos still waiting for transcoding: not transcoded, not deleted and not failed.
     */
    public List<VideoWithPets> findUnTranscodedVideos() {
        return Stream.of(videos)
                .filter(v -> v.video.transcodedLocalPath == null && !v.video.deleted && !v.video.failed)
                .toList();
    }
}
