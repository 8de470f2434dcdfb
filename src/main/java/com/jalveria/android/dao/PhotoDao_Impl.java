package com.jalveria.android.dao;

import androidx.room.RoomDatabase;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Written by hand in the style Room 2.4 generates for PhotoDao (no annotation processor runs in
 * this build). Photo rows are written and read by WalkDao_Impl.
 */
public final class PhotoDao_Impl implements PhotoDao {
  private final RoomDatabase __db;

  public PhotoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
  }

  @Override
  public void markPhotosAsSaved(final List<UUID> guids) {
    WalkDao_Impl.executeIn(__db, "UPDATE photo SET saved = 1 WHERE guid", guids);
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
