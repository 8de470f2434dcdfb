package com.jalveria.android.model.cmd;

import com.jalveria.android.model.entity.Pet;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

/**
 * Snapshot taken when the photo/video dialog opens: the walk, the latest position (0 when the walk
 * has no points), the pets that can be tagged and how many videos the walk already has.
 */
public class TagInfo implements Serializable {
    public UUID walkID;
    public double lat;
    public double lng;
    public List<Pet> taggable;
    public int lastVideoCount;
}
