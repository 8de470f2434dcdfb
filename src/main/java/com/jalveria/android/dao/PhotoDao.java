package com.jalveria.android.dao;

import com.jalveria.android.model.entity.Photo;

import java.util.List;
import java.util.UUID;

public interface PhotoDao extends BaseDao<Photo> {

    /**
     * Sets saved on the photos whose guid is in guids, once the server has them.
     */
    void markPhotosAsSaved(List<UUID> guids);
}
