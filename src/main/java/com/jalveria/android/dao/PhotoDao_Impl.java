package com.jalveria.android.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.CursorUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.jalveria.android.model.entity.Photo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Written by hand in the style Room 2.4 generates for PhotoDao (no annotation processor runs in
 * this build). The photo insert and row reading are shared with WalkDao_Impl.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PhotoDao_Impl implements PhotoDao {
  static final String INSERT_SQL = "INSERT OR REPLACE INTO `photo` (`guid`,`photoPath`,`exifDate`,`exifLat`,`exifLng`,`imageSource`,`localThumbnailPath`,`walkId`,`lat`,`lng`,`dateTime`,`saved`,`deleted`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";

  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Photo> __insertionAdapterOfPhoto;

  private final EntityDeletionOrUpdateAdapter<Photo> __deletionAdapterOfPhoto;

  private final EntityDeletionOrUpdateAdapter<Photo> __updateAdapterOfPhoto;

  public PhotoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPhoto = WalkDao_Impl.inserter(__db, INSERT_SQL, PhotoDao_Impl::bindPhoto);
    this.__deletionAdapterOfPhoto = WalkDao_Impl.changer(__db, "DELETE FROM `photo` WHERE `guid` = ?", (stmt, value) -> WalkDao_Impl.bindArgs(stmt, 1, value.guid));
    this.__updateAdapterOfPhoto = WalkDao_Impl.changer(__db, "UPDATE OR ABORT `photo` SET `guid` = ?,`photoPath` = ?,`exifDate` = ?,`exifLat` = ?,`exifLng` = ?,`imageSource` = ?,`localThumbnailPath` = ?,`walkId` = ?,`lat` = ?,`lng` = ?,`dateTime` = ?,`saved` = ?,`deleted` = ? WHERE `guid` = ?", (stmt, value) -> {
      bindPhoto(stmt, value);
      WalkDao_Impl.bindArgs(stmt, 14, value.guid);
    });
  }

  static void bindPhoto(SupportSQLiteStatement stmt, Photo value) {
    WalkDao_Impl.bindArgs(stmt, 1, value.guid, value.photoPath, value.exifDate, value.exifLat, value.exifLng, value.imageSource, value.localThumbnailPath,
        value.walkId, value.lat, value.lng, value.dateTime, value.saved, value.deleted);
  }

  @Override
  public void insert(final Photo obj) {
    WalkDao_Impl.insert(__db, __insertionAdapterOfPhoto, obj);
  }

  @Override
  public void update(final Photo obj) {
    WalkDao_Impl.handle(__db, __updateAdapterOfPhoto, obj);
  }

  @Override
  public void delete(final Photo obj) {
    WalkDao_Impl.handle(__db, __deletionAdapterOfPhoto, obj);
  }

  @Override
  public void markPhotosAsSaved(final List<UUID> guids) {
    WalkDao_Impl.executeIn(__db, "UPDATE photo SET saved = 1 WHERE guid", guids);
  }

  static List<Photo> readPhotos(Cursor _cursor) {
    final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
    final int _cursorIndexOfPhotoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "photoPath");
    final int _cursorIndexOfExifDate = CursorUtil.getColumnIndexOrThrow(_cursor, "exifDate");
    final int _cursorIndexOfExifLat = CursorUtil.getColumnIndexOrThrow(_cursor, "exifLat");
    final int _cursorIndexOfExifLng = CursorUtil.getColumnIndexOrThrow(_cursor, "exifLng");
    final int _cursorIndexOfImageSource = CursorUtil.getColumnIndexOrThrow(_cursor, "imageSource");
    final int _cursorIndexOfLocalThumbnailPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localThumbnailPath");
    final int[] _taggableColumns = WalkDao_Impl.taggableColumns(_cursor);
    final List<Photo> _result = new ArrayList<Photo>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      final Photo _item = new Photo();
      _item.guid = WalkDao_Impl.getUUID(_cursor, _cursorIndexOfGuid);
      _item.photoPath = _cursor.getString(_cursorIndexOfPhotoPath);
      _item.exifDate = WalkDao_Impl.getDate(_cursor, _cursorIndexOfExifDate);
      _item.exifLat = _cursor.getDouble(_cursorIndexOfExifLat);
      _item.exifLng = _cursor.getDouble(_cursorIndexOfExifLng);
      final String _tmpImageSource = _cursor.getString(_cursorIndexOfImageSource);
      _item.imageSource = _tmpImageSource == null ? null : Photo.ImageSource.valueOf(_tmpImageSource);
      _item.localThumbnailPath = _cursor.getString(_cursorIndexOfLocalThumbnailPath);
      WalkDao_Impl.readTaggable(_cursor, _taggableColumns, _item);
      _result.add(_item);
    }
    return _result;
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
