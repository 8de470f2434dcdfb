package com.jalveria.android.dao;

import com.jalveria.android.model.entity.Video;

import java.util.List;
import java.util.UUID;

public interface VideoDao extends BaseDao<Video> {

    /**
     * Sets saved on the videos whose guid is in guids, once the server has them.
     */
    void markVideosAsSaved(List<UUID> guids);
}
