package com.jalveria.android.repository;

import android.app.Application;

import com.jalveria.android.dao.JalveRiaDatabase;
import com.jalveria.android.dao.PhotoDao;
import com.jalveria.android.dao.VideoDao;

import java.util.List;
import java.util.UUID;

/**
 * Photos and videos of walks. The mark methods write on the caller's thread, like WalkRepository's
 * mark helpers, so call them off the main thread.
 */
public class PhotoRepository {

    private PhotoDao mPhotoDao;
    private VideoDao mVideoDao;

    public PhotoRepository(Application application) {
        JalveRiaDatabase db = JalveRiaDatabase.getDatabase(application);
        mPhotoDao = db.photoDao();
        mVideoDao = db.videoDao();
    }

    public void markPhotosAsSaved(List<UUID> guids) {
        mPhotoDao.markPhotosAsSaved(guids);
    }

    public void markVideosAsSaved(List<UUID> guids) {
        mVideoDao.markVideosAsSaved(guids);
    }
}
