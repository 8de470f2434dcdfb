package com.jalveria.android.dao;

import androidx.room.RoomDatabase;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Written by hand in the style Room 2.4 generates for VideoDao (no annotation processor runs in
 * this build). Video rows are written and read by WalkDao_Impl.
 */
public final class VideoDao_Impl implements VideoDao {
  private final RoomDatabase __db;

  public VideoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
  }

  @Override
  public void markVideosAsSaved(final List<UUID> guids) {
    WalkDao_Impl.executeIn(__db, "UPDATE video SET saved = 1 WHERE guid", guids);
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
