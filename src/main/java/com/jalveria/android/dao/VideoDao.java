package com.jalveria.android.dao;

import java.util.List;
import java.util.UUID;

public interface VideoDao {

    /**
     * Sets saved on the videos whose guid is in guids, once the server has them.
     */
    void markVideosAsSaved(List<UUID> guids);
}
