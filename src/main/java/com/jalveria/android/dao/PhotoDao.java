package com.jalveria.android.dao;

import java.util.List;
import java.util.UUID;

public interface PhotoDao {

    /**
     * Sets saved on the photos whose guid is in guids, once the server has them.
     */
    void markPhotosAsSaved(List<UUID> guids);
}
