package com.jalveria.android.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.CursorUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.jalveria.android.model.entity.Video;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Written by hand in the style Room 2.4 generates for VideoDao (no annotation processor runs in
 * this build). The video insert and row reading are shared with WalkDao_Impl.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class VideoDao_Impl implements VideoDao {
  static final String INSERT_SQL = "INSERT OR REPLACE INTO `video` (`guid`,`originalLocalPath`,`transcodedLocalPath`,`exifDate`,`exifLat`,`exifLng`,`date`,`fileSize`,`width`,`height`,`localThumbnailPath`,`s3Path`,`videoSource`,`failed`,`walkId`,`lat`,`lng`,`dateTime`,`saved`,`deleted`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Video> __insertionAdapterOfVideo;

  private final EntityDeletionOrUpdateAdapter<Video> __deletionAdapterOfVideo;

  private final EntityDeletionOrUpdateAdapter<Video> __updateAdapterOfVideo;

  public VideoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfVideo = WalkDao_Impl.inserter(__db, INSERT_SQL, VideoDao_Impl::bindVideo);
    this.__deletionAdapterOfVideo = WalkDao_Impl.changer(__db, "DELETE FROM `video` WHERE `guid` = ?", (stmt, value) -> WalkDao_Impl.bindArgs(stmt, 1, value.guid));
    this.__updateAdapterOfVideo = WalkDao_Impl.changer(__db, "UPDATE OR ABORT `video` SET `guid` = ?,`originalLocalPath` = ?,`transcodedLocalPath` = ?,`exifDate` = ?,`exifLat` = ?,`exifLng` = ?,`date` = ?,`fileSize` = ?,`width` = ?,`height` = ?,`localThumbnailPath` = ?,`s3Path` = ?,`videoSource` = ?,`failed` = ?,`walkId` = ?,`lat` = ?,`lng` = ?,`dateTime` = ?,`saved` = ?,`deleted` = ? WHERE `guid` = ?", (stmt, value) -> {
      bindVideo(stmt, value);
      WalkDao_Impl.bindArgs(stmt, 21, value.guid);
    });
  }

  static void bindVideo(SupportSQLiteStatement stmt, Video value) {
    WalkDao_Impl.bindArgs(stmt, 1, value.guid, value.originalLocalPath, value.transcodedLocalPath, value.exifDate, value.exifLat, value.exifLng, value.date,
        value.fileSize, value.width, value.height, value.localThumbnailPath, value.s3Path, value.videoSource, value.failed,
        value.walkId, value.lat, value.lng, value.dateTime, value.saved, value.deleted);
  }

  @Override
  public void insert(final Video obj) {
    WalkDao_Impl.insert(__db, __insertionAdapterOfVideo, obj);
  }

  @Override
  public void update(final Video obj) {
    WalkDao_Impl.handle(__db, __updateAdapterOfVideo, obj);
  }

  @Override
  public void delete(final Video obj) {
    WalkDao_Impl.handle(__db, __deletionAdapterOfVideo, obj);
  }

  @Override
  public void markVideosAsSaved(final List<UUID> guids) {
    WalkDao_Impl.executeIn(__db, "UPDATE video SET saved = 1 WHERE guid", guids);
  }

  static List<Video> readVideos(Cursor _cursor) {
    final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
    final int _cursorIndexOfOriginalLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "originalLocalPath");
    final int _cursorIndexOfTranscodedLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "transcodedLocalPath");
    final int _cursorIndexOfExifDate = CursorUtil.getColumnIndexOrThrow(_cursor, "exifDate");
    final int _cursorIndexOfExifLat = CursorUtil.getColumnIndexOrThrow(_cursor, "exifLat");
    final int _cursorIndexOfExifLng = CursorUtil.getColumnIndexOrThrow(_cursor, "exifLng");
    final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
    final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
    final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
    final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
    final int _cursorIndexOfLocalThumbnailPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localThumbnailPath");
    final int _cursorIndexOfS3Path = CursorUtil.getColumnIndexOrThrow(_cursor, "s3Path");
    final int _cursorIndexOfVideoSource = CursorUtil.getColumnIndexOrThrow(_cursor, "videoSource");
    final int _cursorIndexOfFailed = CursorUtil.getColumnIndexOrThrow(_cursor, "failed");
    final int[] _taggableColumns = WalkDao_Impl.taggableColumns(_cursor);
    final List<Video> _result = new ArrayList<Video>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      final Video _item = new Video();
      _item.guid = WalkDao_Impl.getUUID(_cursor, _cursorIndexOfGuid);
      _item.originalLocalPath = _cursor.getString(_cursorIndexOfOriginalLocalPath);
      _item.transcodedLocalPath = _cursor.getString(_cursorIndexOfTranscodedLocalPath);
      _item.exifDate = WalkDao_Impl.getDate(_cursor, _cursorIndexOfExifDate);
      _item.exifLat = _cursor.getDouble(_cursorIndexOfExifLat);
      _item.exifLng = _cursor.getDouble(_cursorIndexOfExifLng);
      _item.date = WalkDao_Impl.getDate(_cursor, _cursorIndexOfDate);
      _item.fileSize = _cursor.getLong(_cursorIndexOfFileSize);
      _item.width = WalkDao_Impl.getInteger(_cursor, _cursorIndexOfWidth);
      _item.height = WalkDao_Impl.getInteger(_cursor, _cursorIndexOfHeight);
      _item.localThumbnailPath = _cursor.getString(_cursorIndexOfLocalThumbnailPath);
      _item.s3Path = _cursor.getString(_cursorIndexOfS3Path);
      final String _tmpVideoSource = _cursor.getString(_cursorIndexOfVideoSource);
      _item.videoSource = _tmpVideoSource == null ? null : Video.VideoSource.valueOf(_tmpVideoSource);
      _item.failed = _cursor.getInt(_cursorIndexOfFailed) != 0;
      WalkDao_Impl.readTaggable(_cursor, _taggableColumns, _item);
      _result.add(_item);
    }
    return _result;
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
