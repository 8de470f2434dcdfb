/*
 * Implements WalkDao directly on RoomDatabase. Entity writes go through insertion and update
 * adapters made by inserter and changer. Column updates and deletes go through execute and
 * executeIn. Reads pair a bound RoomSQLiteQuery with a Reader that turns the cursor into objects,
 * run once by query or on every table change by liveData. Walk objects come from walk and walkLD,
 * which call withRelations; it loads the related tables in batches through queryIn and taggedPets,
 * to the depth chosen by WPOW, WPT or ALL. The current walk is resolved in SQL through
 * current_walk_tracker. bindArgs and the getUUID, getDate, getInteger and getLong readers convert
 * in opposite directions, so a change to one needs the matching change to the other.
 */
package com.jalveria.android.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.jalveria.android.model.NoteWithPets;
import com.jalveria.android.model.PeeWithPets;
import com.jalveria.android.model.PetNoteCrossRef;
import com.jalveria.android.model.PetOnWalkWithPet;
import com.jalveria.android.model.PetPeeCrossRef;
import com.jalveria.android.model.PetPhotoCrossRef;
import com.jalveria.android.model.PetPooCrossRef;
import com.jalveria.android.model.PetVideoCrossRef;
import com.jalveria.android.model.PhotoWithPets;
import com.jalveria.android.model.PooWithPets;
import com.jalveria.android.model.Taggable;
import com.jalveria.android.model.VideoWithPets;
import com.jalveria.android.model.WalkAll;
import com.jalveria.android.model.WalkWithPetsAndTaggables;
import com.jalveria.android.model.WalkWithPetsOnWalk;
import com.jalveria.android.model.entity.BackupPoint;
import com.jalveria.android.model.entity.CurrentWalkTracker;
import com.jalveria.android.model.entity.Note;
import com.jalveria.android.model.entity.Pee;
import com.jalveria.android.model.entity.Pet;
import com.jalveria.android.model.entity.PetOnWalk;
import com.jalveria.android.model.entity.Photo;
import com.jalveria.android.model.entity.Point;
import com.jalveria.android.model.entity.Poo;
import com.jalveria.android.model.entity.Video;
import com.jalveria.android.model.entity.Walk;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * Written by hand in the style Room 2.4 generates for WalkDao (no annotation processor runs in this
 * build). UUIDs are stored as TEXT (toString), dates as epoch milliseconds, enums by name(). The
 * package-private static helpers are shared by the other DAO implementations.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class WalkDao_Impl extends WalkDao {
  /** Relation depth of the walk POJOs: WalkWithPetsOnWalk, WalkWithPetsAndTaggables, WalkAll. */
  private static final int WPOW = 0;

  // The levels are ordered. withRelations and tables test _level >= WPT, so each level loads
  // everything the levels below it load, and ALL adds points on top.
  private static final int WPT = 1;

  private static final int ALL = 2;

  /** The current walk is the one named by the single current_walk_tracker row. */
  private static final String CURRENT_WALK_ID = "(SELECT walkId FROM current_walk_tracker LIMIT 1)";

  // initializeCurrentWalkTracker writes every tracker row under this one walkTrackerId, so
  // repeated calls target the same id instead of new ones.
  private static final int TRACKER_ROW_ID = 1;

  /** purgeOldWalks keeps at least this many ended walks, like the legacy import. */
  private static final int KEPT_WALKS = 30;

  // Every adapter, statement and transaction in this class runs on this one database.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Walk> __insertionAdapterOfWalk;

  private final EntityInsertionAdapter<PetOnWalk> __insertionAdapterOfPetOnWalk;

  private final EntityInsertionAdapter<Point> __insertionAdapterOfPoint;

  private final EntityInsertionAdapter<BackupPoint> __insertionAdapterOfBackupPoint;

  private final EntityInsertionAdapter<PetNoteCrossRef> __insertionAdapterOfPetNoteCrossRef;

  private final EntityInsertionAdapter<PetPooCrossRef> __insertionAdapterOfPetPooCrossRef;

  private final EntityInsertionAdapter<PetPeeCrossRef> __insertionAdapterOfPetPeeCrossRef;

  private final EntityInsertionAdapter<PetPhotoCrossRef> __insertionAdapterOfPetPhotoCrossRef;

  private final EntityInsertionAdapter<PetVideoCrossRef> __insertionAdapterOfPetVideoCrossRef;

  private final EntityInsertionAdapter<Note> __insertionAdapterOfNote;

  private final EntityInsertionAdapter<Photo> __insertionAdapterOfPhoto;

  private final EntityInsertionAdapter<Video> __insertionAdapterOfVideo;

  private final EntityInsertionAdapter<Poo> __insertionAdapterOfPoo;

  private final EntityInsertionAdapter<Pee> __insertionAdapterOfPee;

  private final EntityDeletionOrUpdateAdapter<Walk> __deletionAdapterOfWalk;

  private final EntityDeletionOrUpdateAdapter<Walk> __updateAdapterOfWalk;

  private final EntityDeletionOrUpdateAdapter<PetOnWalk> __updateAdapterOfPetOnWalk;

  // Builds one write adapter per entity. In each, the SQL column list and the binder's argument
  // order must agree, since bindArgs numbers placeholders from the given start index in argument
  // order.
  public WalkDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // A walk is never replaced: REPLACE would delete the old row first and cascade to its pets
    // on walk and points.
    this.__insertionAdapterOfWalk = inserter(__db, "INSERT OR ABORT INTO `walk` (`id`,`remoteId`,`startDateTime`,`endDateTime`,`distance`,`checkInMode`,`cancelled`,`localSyncComplete`,`remoteSyncComplete`) VALUES (?,?,?,?,?,?,?,?,?)", WalkDao_Impl::bindWalk);
    // A pet_on_walk insert that conflicts with an existing row replaces it. Inserting a pet on the
    // same walk again then overwrites its times and checklist instead of failing. Rows are
    // identified by petId and walkId, as the update's WHERE shows.
    this.__insertionAdapterOfPetOnWalk = inserter(__db, "INSERT OR REPLACE INTO `pet_on_walk` (`petId`,`walkId`,`startDateTime`,`endDateTime`,`checklist`,`startSynced`,`endSynced`,`checklistLastUpdated`,`checklistLastSyncd`,`serviceTypeId`,`appointmentId`,`gpsMode`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)", WalkDao_Impl::bindPetOnWalk);
    // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns a fresh id, as Room does for
    // autoGenerate keys. For example, a new Point with id 0 gets the next rowid, while an explicit
    // id 42 is stored as 42 and aborts if it already exists.
    this.__insertionAdapterOfPoint = inserter(__db, "INSERT OR ABORT INTO `point` (`id`,`walkId`,`lat`,`lng`,`osDateTime`,`gpsDateTime`,`saved`) VALUES (nullif(?, 0),?,?,?,?,?,?)", (stmt, value) ->
        bindArgs(stmt, 1, value.id, value.walkId, value.lat, value.lng, value.osDateTime, value.gpsDateTime, value.saved));
    // Backup points use the same nullif(?, 0) rule, so an unset id of 0 lets SQLite choose one.
    this.__insertionAdapterOfBackupPoint = inserter(__db, "INSERT OR ABORT INTO `backup_point` (`id`,`walkId`,`lat`,`lng`,`osDateTime`,`gpsDateTime`) VALUES (nullif(?, 0),?,?,?,?,?)", (stmt, value) ->
        bindArgs(stmt, 1, value.id, value.walkId, value.lat, value.lng, value.osDateTime, value.gpsDateTime));
    // The cross-ref inserts for notes, poos, pees, photos and videos use OR IGNORE. Tagging a pet
    // on a row it is already tagged on is skipped without an error whenever the pair hits a table
    // constraint.
    this.__insertionAdapterOfPetNoteCrossRef = inserter(__db, "INSERT OR IGNORE INTO `pet_note_cross_ref` (`noteId`,`petId`) VALUES (?,?)", (stmt, value) -> bindArgs(stmt, 1, value.noteId, value.petId));
    this.__insertionAdapterOfPetPooCrossRef = inserter(__db, "INSERT OR IGNORE INTO `pet_poo_cross_ref` (`pooId`,`petId`) VALUES (?,?)", (stmt, value) -> bindArgs(stmt, 1, value.pooId, value.petId));
    this.__insertionAdapterOfPetPeeCrossRef = inserter(__db, "INSERT OR IGNORE INTO `pet_pee_cross_ref` (`peeId`,`petId`) VALUES (?,?)", (stmt, value) -> bindArgs(stmt, 1, value.peeId, value.petId));
    this.__insertionAdapterOfPetPhotoCrossRef = inserter(__db, "INSERT OR IGNORE INTO `pet_photo_cross_ref` (`guid`,`petId`) VALUES (?,?)", (stmt, value) -> bindArgs(stmt, 1, value.guid, value.petId));
    this.__insertionAdapterOfPetVideoCrossRef = inserter(__db, "INSERT OR IGNORE INTO `pet_video_cross_ref` (`guid`,`petId`) VALUES (?,?)", (stmt, value) -> bindArgs(stmt, 1, value.guid, value.petId));
    // Notes, photos, videos, poos and pees are written with INSERT OR REPLACE. Inserting one again
    // under an existing id overwrites the stored row, saved and deleted flags included.
    this.__insertionAdapterOfNote = inserter(__db, "INSERT OR REPLACE INTO `note` (`noteId`,`body`,`walkId`,`lat`,`lng`,`dateTime`,`saved`,`deleted`) VALUES (?,?,?,?,?,?,?,?)", (stmt, value) ->
        bindArgs(stmt, 1, value.noteId, value.body, value.walkId, value.lat, value.lng, value.dateTime, value.saved, value.deleted));
    this.__insertionAdapterOfPhoto = inserter(__db, "INSERT OR REPLACE INTO `photo` (`guid`,`photoPath`,`exifDate`,`exifLat`,`exifLng`,`imageSource`,`localThumbnailPath`,`walkId`,`lat`,`lng`,`dateTime`,`saved`,`deleted`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)", (stmt, value) ->
        bindArgs(stmt, 1, value.guid, value.photoPath, value.exifDate, value.exifLat, value.exifLng, value.imageSource, value.localThumbnailPath,
            value.walkId, value.lat, value.lng, value.dateTime, value.saved, value.deleted));
    this.__insertionAdapterOfVideo = inserter(__db, "INSERT OR REPLACE INTO `video` (`guid`,`originalLocalPath`,`transcodedLocalPath`,`exifDate`,`exifLat`,`exifLng`,`date`,`fileSize`,`width`,`height`,`localThumbnailPath`,`s3Path`,`videoSource`,`failed`,`walkId`,`lat`,`lng`,`dateTime`,`saved`,`deleted`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", (stmt, value) ->
        bindArgs(stmt, 1, value.guid, value.originalLocalPath, value.transcodedLocalPath, value.exifDate, value.exifLat, value.exifLng, value.date,
            value.fileSize, value.width, value.height, value.localThumbnailPath, value.s3Path, value.videoSource, value.failed,
            value.walkId, value.lat, value.lng, value.dateTime, value.saved, value.deleted));
    this.__insertionAdapterOfPoo = inserter(__db, "INSERT OR REPLACE INTO `poo` (`pooId`,`walkId`,`lat`,`lng`,`dateTime`,`saved`,`deleted`) VALUES (?,?,?,?,?,?,?)", (stmt, value) ->
        bindArgs(stmt, 1, value.pooId, value.walkId, value.lat, value.lng, value.dateTime, value.saved, value.deleted));
    this.__insertionAdapterOfPee = inserter(__db, "INSERT OR REPLACE INTO `pee` (`peeId`,`walkId`,`lat`,`lng`,`dateTime`,`saved`,`deleted`) VALUES (?,?,?,?,?,?,?)", (stmt, value) ->
        bindArgs(stmt, 1, value.peeId, value.walkId, value.lat, value.lng, value.dateTime, value.saved, value.deleted));
    // Deletion binds only the walk's id; the other fields are ignored.
    this.__deletionAdapterOfWalk = changer(__db, "DELETE FROM `walk` WHERE `id` = ?", (stmt, value) -> bindArgs(stmt, 1, value.id));
    // bindWalk fills placeholders 1 to 9, and the id is bound again at 10 for the WHERE clause, so
    // the walk keeps its key.
    this.__updateAdapterOfWalk = changer(__db, "UPDATE OR ABORT `walk` SET `id` = ?,`remoteId` = ?,`startDateTime` = ?,`endDateTime` = ?,`distance` = ?,`checkInMode` = ?,`cancelled` = ?,`localSyncComplete` = ?,`remoteSyncComplete` = ? WHERE `id` = ?", (stmt, value) -> {
      bindWalk(stmt, value);
      bindArgs(stmt, 10, value.id);
    });
    // bindPetOnWalk fills placeholders 1 to 12, then petId and walkId are bound at 13 and 14 to
    // find the row to update.
    this.__updateAdapterOfPetOnWalk = changer(__db, "UPDATE OR ABORT `pet_on_walk` SET `petId` = ?,`walkId` = ?,`startDateTime` = ?,`endDateTime` = ?,`checklist` = ?,`startSynced` = ?,`endSynced` = ?,`checklistLastUpdated` = ?,`checklistLastSyncd` = ?,`serviceTypeId` = ?,`appointmentId` = ?,`gpsMode` = ? WHERE `petId` = ? AND `walkId` = ?", (stmt, value) -> {
      bindPetOnWalk(stmt, value);
      bindArgs(stmt, 13, value.petId, value.walkId);
    });
  }

  // The argument order must match the column order of both the walk insert and the walk update.
  private static void bindWalk(SupportSQLiteStatement stmt, Walk value) {
    bindArgs(stmt, 1, value.id, value.remoteId, value.startDateTime, value.endDateTime, value.distance, value.checkInMode, value.cancelled,
        value.localSyncComplete, value.remoteSyncComplete);
  }

  // The argument order must match the column order of both the pet_on_walk insert and its update.
  private static void bindPetOnWalk(SupportSQLiteStatement stmt, PetOnWalk value) {
    bindArgs(stmt, 1, value.petId, value.walkId, value.startDateTime, value.endDateTime, value.checklist, value.startSynced, value.endSynced,
        value.checklistLastUpdated, value.checklistLastSyncd, value.serviceTypeId, value.appointmentId, value.gpsMode);
  }

  // ---------------------------------------------------------------------------------------------
  // Insert, update, delete of entities
  // ---------------------------------------------------------------------------------------------

  @Override
  public void insert(final Walk obj) {
    // The rowid that insert returns is dropped here; walks are found by their UUID id.
    insert(__db, __insertionAdapterOfWalk, obj);
  }

  @Override
  public void update(final Walk obj) {
    // update and updateWalk share the same adapter and statement.
    handle(__db, __updateAdapterOfWalk, obj);
  }

  @Override
  public void delete(final Walk obj) {
    handle(__db, __deletionAdapterOfWalk, obj);
  }

  @Override
  public void insertPetOnWalk(final PetOnWalk item) {
    insert(__db, __insertionAdapterOfPetOnWalk, item);
  }

  @Override
  public void insertPoint(final Point item) {
    insert(__db, __insertionAdapterOfPoint, item);
  }

  @Override
  public void insertBackupPoint(final BackupPoint item) {
    insert(__db, __insertionAdapterOfBackupPoint, item);
  }

  @Override
  public void insertNotePetRef(final PetNoteCrossRef ref) {
    insert(__db, __insertionAdapterOfPetNoteCrossRef, ref);
  }

  @Override
  public void insertPooPetRef(final PetPooCrossRef ref) {
    insert(__db, __insertionAdapterOfPetPooCrossRef, ref);
  }

  @Override
  public void insertPeePetRef(final PetPeeCrossRef ref) {
    insert(__db, __insertionAdapterOfPetPeeCrossRef, ref);
  }

  @Override
  public void insertPhotoPetRef(final PetPhotoCrossRef ref) {
    insert(__db, __insertionAdapterOfPetPhotoCrossRef, ref);
  }

  @Override
  public void insertVideoPetRef(final PetVideoCrossRef ref) {
    insert(__db, __insertionAdapterOfPetVideoCrossRef, ref);
  }

  @Override
  public long insertNote(final Note note) {
    // insertAndReturnId gives the SQLite rowid of the inserted row, not the note's UUID noteId.
    return insert(__db, __insertionAdapterOfNote, note);
  }

  @Override
  public void insertPhoto(final Photo photo) {
    insert(__db, __insertionAdapterOfPhoto, photo);
  }

  @Override
  public void insertVideo(final Video video) {
    insert(__db, __insertionAdapterOfVideo, video);
  }

  @Override
  public void insertPoo(final Poo poo) {
    insert(__db, __insertionAdapterOfPoo, poo);
  }

  @Override
  public void insertPee(final Pee pee) {
    insert(__db, __insertionAdapterOfPee, pee);
  }

  @Override
  public void updateWalk(final Walk item) {
    // Same adapter as update(Walk); both return nothing to the caller.
    handle(__db, __updateAdapterOfWalk, item);
  }

  @Override
  public void updatePetOnWalk(final PetOnWalk item) {
    handle(__db, __updateAdapterOfPetOnWalk, item);
  }

  // ---------------------------------------------------------------------------------------------
  // Update / delete queries
  // ---------------------------------------------------------------------------------------------

  @Override
  public Integer deleteAllWalks() {
    // This is a plain DELETE, and the return value is the number of walk rows removed.
    return execute(__db, "DELETE FROM walk");
  }

  @Override
  public Integer deleteAllPets() {
    return execute(__db, "DELETE FROM pet");
  }

  // Taggables are deleted softly: the row stays, marked deleted and unsaved, so the next sync
  // reports the deletion to the server.
  @Override
  public Integer deletePhoto(final UUID guid) {
    return execute(__db, "UPDATE photo SET deleted = 1, saved = 0 WHERE guid = ?", guid);
  }

  @Override
  public Integer deleteVideo(final UUID guid) {
    return execute(__db, "UPDATE video SET deleted = 1, saved = 0 WHERE guid = ?", guid);
  }

  @Override
  public Integer deletePoo(final UUID pooId) {
    return execute(__db, "UPDATE poo SET deleted = 1, saved = 0 WHERE pooId = ?", pooId);
  }

  @Override
  public Integer deletePee(final UUID peeId) {
    return execute(__db, "UPDATE pee SET deleted = 1, saved = 0 WHERE peeId = ?", peeId);
  }

  @Override
  public Integer deleteNote(final UUID noteId) {
    return execute(__db, "UPDATE note SET deleted = 1, saved = 0 WHERE noteId = ?", noteId);
  }

  // These cross-ref deletes remove the link row outright. The tagged row's saved flag is not
  // touched here, so the row is sent again only after a call such as markNoteUnsaved marks it
  // unsaved.
  @Override
  public void deletePetNoteCrossRef(final Long petId, final UUID noteId) {
    execute(__db, "DELETE FROM pet_note_cross_ref WHERE petId = ? AND noteId = ?", petId, noteId);
  }

  @Override
  public void deletePetPooCrossRef(final Long petId, final UUID pooId) {
    execute(__db, "DELETE FROM pet_poo_cross_ref WHERE petId = ? AND pooId = ?", petId, pooId);
  }

  @Override
  public void deletePetPeeCrossRef(final Long petId, final UUID peeId) {
    execute(__db, "DELETE FROM pet_pee_cross_ref WHERE petId = ? AND peeId = ?", petId, peeId);
  }

  @Override
  public void deletePetPhotoCrossRef(final Long petId, final UUID guid) {
    execute(__db, "DELETE FROM pet_photo_cross_ref WHERE petId = ? AND guid = ?", petId, guid);
  }

  @Override
  public void deletePetVideoCrossRef(final Long petId, final UUID guid) {
    execute(__db, "DELETE FROM pet_video_cross_ref WHERE petId = ? AND guid = ?", petId, guid);
  }

  @Override
  public Integer saveRemoteIdForWalk(final Long remoteId, final UUID walkId) {
    // Returns the number of rows changed, which is 0 when no walk has that id.
    return execute(__db, "UPDATE walk SET remoteId = ? WHERE id = ?", remoteId, walkId);
  }

  @Override
  public Integer markChecklistAsSaved(final long petId, final UUID walkId, final Date date) {
    // The given date is bound as epoch milliseconds. The row is matched by both petId and walkId.
    return execute(__db, "UPDATE pet_on_walk SET checklistLastSyncd = ? WHERE petId = ? AND walkId = ?", date, petId, walkId);
  }

  @Override
  public Integer markWalkRemoteSyncComplete(final UUID walkId) {
    // Sets the flag that findUnsavedFinishedWalks and purgeOldWalks test.
    return execute(__db, "UPDATE walk SET remoteSyncComplete = 1 WHERE id = ?", walkId);
  }

  @Override
  public Integer markWalkLocalSyncComplete(final UUID walkId) {
    return execute(__db, "UPDATE walk SET localSyncComplete = 1 WHERE id = ?", walkId);
  }

  @Override
  public Integer markPointsAsSaved(final List<Long> pointIds) {
    // executeIn adds one placeholder per id in a single statement. For example, [3, 4, 5] gives
    // "UPDATE point SET saved = 1 WHERE id IN (?,?,?)".
    return executeIn(__db, "UPDATE point SET saved = 1 WHERE id", pointIds);
  }

  @Override
  public void markPhotoUnsaved(final UUID guid) {
    execute(__db, "UPDATE photo SET saved = 0 WHERE guid = ?", guid);
  }

  @Override
  public void markVideoUnsaved(final UUID guid) {
    execute(__db, "UPDATE video SET saved = 0 WHERE guid = ?", guid);
  }

  @Override
  public Integer markPooUnsaved(final UUID pooId) {
    return execute(__db, "UPDATE poo SET saved = 0 WHERE pooId = ?", pooId);
  }

  @Override
  public Integer markPoosAsSaved(final List<UUID> pooIds) {
    return executeIn(__db, "UPDATE poo SET saved = 1 WHERE pooId", pooIds);
  }

  @Override
  public Integer markPeeUnsaved(final UUID peeId) {
    return execute(__db, "UPDATE pee SET saved = 0 WHERE peeId = ?", peeId);
  }

  @Override
  public Integer markPeesAsSaved(final List<UUID> peeIds) {
    // Same single-statement IN update as markPointsAsSaved, with peeIds bound as UUID text.
    return executeIn(__db, "UPDATE pee SET saved = 1 WHERE peeId", peeIds);
  }

  @Override
  public void markNoteUnsaved(final UUID noteId) {
    execute(__db, "UPDATE note SET saved = 0 WHERE noteId = ?", noteId);
  }

  @Override
  public Integer markNoteAsSaved(final UUID noteId) {
    // Marks a single note saved. The sync calls this once per sent note, while poos and pees are
    // marked saved in batches.
    return execute(__db, "UPDATE note SET saved = 1 WHERE noteId = ?", noteId);
  }

  @Override
  public void updateCurrentWalkTracker(final UUID walkId) {
    // There is no WHERE, so every tracker row gets the new walkId. With no row yet the UPDATE
    // changes nothing, so initializeCurrentWalkTracker has to create the row first.
    execute(__db, "UPDATE current_walk_tracker SET walkId = ?", walkId);
  }

  @Override
  public void initializeCurrentWalkTracker(final UUID walkId) {
    // REPLACE overwrites a row that already uses TRACKER_ROW_ID instead of failing on it.
    execute(__db, "INSERT OR REPLACE INTO current_walk_tracker (walkTrackerId, walkId) VALUES (?, ?)", TRACKER_ROW_ID, walkId);
  }

  @Override
  public Integer cancelWalk(final UUID walkId) {
    // Only sets cancelled. endDateTime and the sync flags keep their values.
    return execute(__db, "UPDATE walk SET cancelled = 1 WHERE id = ?", walkId);
  }

  @Override
  public void updateNote(final UUID noteId, final String text) {
    // Only the body changes; the note's saved flag is left as it is.
    execute(__db, "UPDATE note SET body = ? WHERE noteId = ?", text, noteId);
  }

  // Example with KEPT_WALKS = 30: of 40 ended walks, the 30 with the latest endDateTime stay
  // whether or not they are synced. Among the 10 oldest, only those with remoteSyncComplete = 1
  // that are not the tracker's walk are deleted.
  @Override
  public void purgeOldWalks() {
    // Only ended walks the server already has are purged, never the current walk, and the newest
    // KEPT_WALKS ended walks always stay.
    execute(__db, "DELETE FROM walk WHERE endDateTime IS NOT NULL AND remoteSyncComplete = 1 AND id NOT IN (SELECT walkId FROM current_walk_tracker)"
        + " AND id NOT IN (SELECT id FROM walk WHERE endDateTime IS NOT NULL ORDER BY endDateTime DESC LIMIT ?)", KEPT_WALKS);
  }

  // ---------------------------------------------------------------------------------------------
  // Queries
  // ---------------------------------------------------------------------------------------------

  @Override
  public LiveData<Walk> getCurrentWalkLD() {
    // Watches walk and current_walk_tracker, so the value changes when the tracker points to
    // another walk. It is null when there is no tracker row or the walk is gone.
    return liveData(__db, new String[] {"walk", "current_walk_tracker"}, currentWalk(), false, _cursor -> first(readWalks(_cursor)));
  }

  @Override
  public Walk getCurrentWalk() {
    // Returns null in the same cases as getCurrentWalkLD.
    return query(__db, currentWalk(), false, _cursor -> first(readWalks(_cursor)));
  }

  @Override
  public LiveData<CurrentWalkTracker> getCurrentWalkTrackerLD() {
    // Yields null while the table is empty. The column indexes are looked up before moveToFirst,
    // so a missing column fails even on an empty table.
    return liveData(__db, new String[] {"current_walk_tracker"}, statement("SELECT * FROM current_walk_tracker LIMIT 1"), false, _cursor -> {
      final int _cursorIndexOfWalkTrackerId = CursorUtil.getColumnIndexOrThrow(_cursor, "walkTrackerId");
      final int _cursorIndexOfWalkId = CursorUtil.getColumnIndexOrThrow(_cursor, "walkId");
      if (!_cursor.moveToFirst()) {
        return null;
      }
      final CurrentWalkTracker _result = new CurrentWalkTracker();
      _result.walkTrackerId = getInteger(_cursor, _cursorIndexOfWalkTrackerId);
      _result.walkId = getUUID(_cursor, _cursorIndexOfWalkId);
      return _result;
    });
  }

  @Override
  public LiveData<List<Point>> getCurrentPointsLD() {
    // Points come in ascending id order, which is insertion order for ids SQLite assigned. The
    // query reruns on any change to point or to the tracker.
    return liveData(__db, new String[] {"point", "current_walk_tracker"}, statement("SELECT * FROM point WHERE walkId = " + CURRENT_WALK_ID + " ORDER BY id"), false, WalkDao_Impl::readPoints);
  }

  @Override
  public LiveData<List<WalkWithPetsAndTaggables>> getRecentWalkWPTsLD(final int count) {
    // Only walks that have a start time, newest start first, at most count of them, each loaded at
    // WPT depth. The LiveData watches every table tables(WPT, false) lists.
    return liveData(__db, tables(WPT, false), statement("SELECT * FROM walk WHERE startDateTime IS NOT NULL ORDER BY startDateTime DESC LIMIT ?", count), true,
        _cursor -> this.<WalkWithPetsAndTaggables>withRelations(readWalks(_cursor), WPT));
  }

  @Override
  public LiveData<List<Point>> getPointsForWalkLD(final UUID walkId) {
    // Watches only the point table, since the walk is fixed by walkId.
    return liveData(__db, new String[] {"point"}, statement("SELECT * FROM point WHERE walkId = ? ORDER BY id", walkId), false, WalkDao_Impl::readPoints);
  }

  @Override
  public List<Point> getPointsForWalk(final UUID walkId) {
    return query(__db, statement("SELECT * FROM point WHERE walkId = ? ORDER BY id", walkId), false, WalkDao_Impl::readPoints);
  }

  @Override
  public LiveData<WalkWithPetsOnWalk> getWalkWithPetsOnWalkLD(final UUID walkId) {
    // Passing _current = false to walkLD leaves current_walk_tracker out of the watched tables,
    // because the walk is fixed by its id.
    return walkLD(walkById(walkId), WPOW, false);
  }

  @Override
  public LiveData<WalkWithPetsOnWalk> getCurrentWalkWPOWLD() {
    // Passing _current = true makes the LiveData rerun when the tracker moves to another walk.
    return walkLD(currentWalk(), WPOW, true);
  }

  @Override
  public WalkWithPetsOnWalk getCurrentWalkWPOW() {
    return walk(currentWalk(), WPOW);
  }

  @Override
  public WalkWithPetsOnWalk getWalkWithPetsOnWalk(final UUID walkId) {
    return walk(walkById(walkId), WPOW);
  }

  @Override
  public LiveData<WalkWithPetsAndTaggables> getWalkWithPetsAndTaggablesLD(final UUID walkId) {
    return walkLD(walkById(walkId), WPT, false);
  }

  @Override
  public WalkWithPetsAndTaggables getCurrentWalkWithPetsAndTaggables() {
    return walk(currentWalk(), WPT);
  }

  @Override
  public LiveData<WalkWithPetsAndTaggables> getCurrentWalkWithPetsAndTaggablesLD() {
    return walkLD(currentWalk(), WPT, true);
  }

  @Override
  public WalkAll getWalkAll(final UUID walkId) {
    // getWalkAll and findWalkById run the same query at ALL depth.
    return walk(walkById(walkId), ALL);
  }

  @Override
  public WalkAll findWalkById(final UUID walkId) {
    return walk(walkById(walkId), ALL);
  }

  @Override
  public LiveData<WalkAll> getWalkAllLD(final UUID walkId) {
    return walkLD(walkById(walkId), ALL, false);
  }

  @Override
  public WalkAll getCurrentWalkAll() {
    return walk(currentWalk(), ALL);
  }

  @Override
  public LiveData<WalkAll> getCurrentWalkAllLD() {
    return walkLD(currentWalk(), ALL, true);
  }

  // The walk and all its relations are read in one transaction. A walk leaves this list once
  // markWalkRemoteSyncComplete sets its flag.
  @Override
  public List<WalkAll> findUnsavedFinishedWalks() {
    // Ended walks the server does not have yet, cancelled ones included, oldest first.
    return query(__db, statement("SELECT * FROM walk WHERE endDateTime IS NOT NULL AND remoteSyncComplete = 0 ORDER BY endDateTime"), true,
        _cursor -> this.<WalkAll>withRelations(readWalks(_cursor), ALL));
  }

  @Override
  public int pointCountForWalk(final UUID walkId) {
    // COUNT(*) returns exactly one row, so the 0 fallback only covers a cursor with no row at all.
    return query(__db, statement("SELECT COUNT(*) FROM point WHERE walkId = ?", walkId), false, _cursor -> _cursor.moveToFirst() ? _cursor.getInt(0) : 0);
  }

  @Override
  public Integer unsavedPointCountForWalk(final UUID walkId) {
    // The count is returned as an Integer. The null branch is taken only when the cursor has no
    // row or a NULL first column.
    return query(__db, statement("SELECT COUNT(*) FROM point WHERE walkId = ? AND saved = 0", walkId), false,
        _cursor -> _cursor.moveToFirst() && !_cursor.isNull(0) ? _cursor.getInt(0) : null);
  }

  @Override
  public NoteWithPets findNoteWithPets(final UUID noteId) {
    // Runs in a transaction, so the note and its pets are read from the same state. The result is
    // null when no note has that id.
    return query(__db, statement("SELECT * FROM note WHERE noteId = ?", noteId), true, _cursor -> {
      final Note _note = first(readNotes(_cursor));
      if (_note == null) {
        return null;
      }
      final NoteWithPets _result = new NoteWithPets();
      _result.note = _note;
      // taggedPets is given noteId as the parent key with this one noteId as the only key, so it
      // returns just the pets tagged on this note. petsOf turns "no tags" into an empty list.
      _result.pets = petsOf(taggedPets("pet_note_cross_ref", "noteId", "note", "noteId", Collections.singleton(noteId.toString())), _note.noteId);
      return _result;
    });
  }

  @Override
  public List<PetNoteCrossRef> getPetNoteCrossRefs(final UUID noteId) {
    // readRefs gives one ref per row, pairing the noteId column with petId. The poo, pee, photo
    // and video variants below follow the same pattern.
    return query(__db, statement("SELECT * FROM pet_note_cross_ref WHERE noteId = ?", noteId), false, _cursor -> readRefs(_cursor, "noteId", (id, petId) -> {
      final PetNoteCrossRef _item = new PetNoteCrossRef();
      _item.noteId = id;
      _item.petId = petId;
      return _item;
    }));
  }

  @Override
  public List<PetPooCrossRef> getPetPooCrossRefs(final UUID pooId) {
    return query(__db, statement("SELECT * FROM pet_poo_cross_ref WHERE pooId = ?", pooId), false, _cursor -> readRefs(_cursor, "pooId", (id, petId) -> {
      final PetPooCrossRef _item = new PetPooCrossRef();
      _item.pooId = id;
      _item.petId = petId;
      return _item;
    }));
  }

  @Override
  public List<PetPeeCrossRef> getPetPeeCrossRefs(final UUID peeId) {
    return query(__db, statement("SELECT * FROM pet_pee_cross_ref WHERE peeId = ?", peeId), false, _cursor -> readRefs(_cursor, "peeId", (id, petId) -> {
      final PetPeeCrossRef _item = new PetPeeCrossRef();
      _item.peeId = id;
      _item.petId = petId;
      return _item;
    }));
  }

  @Override
  public List<PetPhotoCrossRef> getPetPhotoCrossRefs(final UUID guid) {
    return query(__db, statement("SELECT * FROM pet_photo_cross_ref WHERE guid = ?", guid), false, _cursor -> readRefs(_cursor, "guid", (id, petId) -> {
      final PetPhotoCrossRef _item = new PetPhotoCrossRef();
      _item.guid = id;
      _item.petId = petId;
      return _item;
    }));
  }

  @Override
  public List<PetVideoCrossRef> getPetVideoCrossRefs(final UUID guid) {
    return query(__db, statement("SELECT * FROM pet_video_cross_ref WHERE guid = ?", guid), false, _cursor -> readRefs(_cursor, "guid", (id, petId) -> {
      final PetVideoCrossRef _item = new PetVideoCrossRef();
      _item.guid = id;
      _item.petId = petId;
      return _item;
    }));
  }

  @Override
  public BackupPoint getBackupPointForWalk(final UUID walkId) {
    // LIMIT 1 keeps only the first backup point the query returns. The result is null when the
    // walk has none.
    return query(__db, statement("SELECT * FROM backup_point WHERE walkId = ? LIMIT 1", walkId), false, _cursor -> {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfWalkId = CursorUtil.getColumnIndexOrThrow(_cursor, "walkId");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
      final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
      final int _cursorIndexOfOsDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "osDateTime");
      final int _cursorIndexOfGpsDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "gpsDateTime");
      if (!_cursor.moveToFirst()) {
        return null;
      }
      final BackupPoint _result = new BackupPoint();
      _result.id = _cursor.getLong(_cursorIndexOfId);
      _result.walkId = getUUID(_cursor, _cursorIndexOfWalkId);
      _result.lat = _cursor.getDouble(_cursorIndexOfLat);
      _result.lng = _cursor.getDouble(_cursorIndexOfLng);
      _result.osDateTime = getDate(_cursor, _cursorIndexOfOsDateTime);
      _result.gpsDateTime = getDate(_cursor, _cursorIndexOfGpsDateTime);
      return _result;
    });
  }

  // ---------------------------------------------------------------------------------------------
  // Query plumbing
  // ---------------------------------------------------------------------------------------------

  interface Reader<R> {
    /**
     * A Reader must not close the cursor, because run closes it after the reader returns.
     */
    R read(Cursor _cursor);
  }

  private interface RefFactory<R> {
    R create(UUID id, long petId);
  }

  // Acquires a pooled RoomSQLiteQuery with one slot per argument and binds the arguments from
  // position 1. The caller must release it exactly once: query does this in its finally block, and
  // liveData when its callable is finalized.
  static RoomSQLiteQuery statement(final String _sql, final Object... _args) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _args.length);
    bindArgs(_statement, 1, _args);
    return _statement;
  }

  // With no tracker row, the subquery yields NULL, and "id = NULL" matches no walk, so readers get
  // an empty cursor and first returns null.
  private static RoomSQLiteQuery currentWalk() {
    return statement("SELECT * FROM walk WHERE id = " + CURRENT_WALK_ID);
  }

  private static RoomSQLiteQuery walkById(final UUID walkId) {
    return statement("SELECT * FROM walk WHERE id = ?", walkId);
  }

  /**
   * Runs the statement and reads its cursor. Queries that fill relations run inside one
   * transaction, as Room's @Transaction methods do, so all their reads see the same data.
   */
  private static <R> R run(final RoomDatabase __db, final RoomSQLiteQuery _statement, final boolean _inTransaction, final Reader<R> _reader) {
    // The transaction starts before the query, so the nested queries a reader runs, such as
    // withRelations, share it. setTransactionSuccessful is reached only after the reader returns;
    // if the reader throws, endTransaction still runs without it.
    if (_inTransaction) {
      __db.beginTransaction();
    }
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, _inTransaction, null);
      try {
        final R _result = _reader.read(_cursor);
        if (_inTransaction) {
          __db.setTransactionSuccessful();
        }
        return _result;
      } finally {
        // The cursor is closed in the inner finally block, before the transaction ends in the
        // outer one.
        _cursor.close();
      }
    } finally {
      if (_inTransaction) {
        __db.endTransaction();
      }
    }
  }

  static <R> R query(final RoomDatabase __db, final RoomSQLiteQuery _statement, final boolean _inTransaction, final Reader<R> _reader) {
    __db.assertNotSuspendingTransaction();
    try {
      return run(__db, _statement, _inTransaction, _reader);
    } finally {
      // The statement goes back to Room's pool whether run returns or throws, so it must not be
      // used after query returns.
      _statement.release();
    }
  }

  /**
   * LiveData that reruns the statement whenever one of the tables (those of the query and of
   * every relation it fills) changes.
   */
  static <R> LiveData<R> liveData(final RoomDatabase __db, final String[] _tables, final RoomSQLiteQuery _statement, final boolean _inTransaction, final Reader<R> _reader) {
    // Room calls this callable when the LiveData is observed and again whenever a listed table is
    // invalidated. The same statement and bindings are reused on each call.
    return __db.getInvalidationTracker().createLiveData(_tables, _inTransaction, new Callable<R>() {
      @Override
      public R call() throws Exception {
        return run(__db, _statement, _inTransaction, _reader);
      }

      @Override
      protected void finalize() {
        // The pooled statement is released only when the callable itself is garbage-collected,
        // because any later rerun still needs it.
        _statement.release();
      }
    });
  }

  private <T extends WalkWithPetsOnWalk> T walk(final RoomSQLiteQuery _statement, final int _level) {
    // The statement matches at most one walk, so first returns that walk with its relations, or
    // null when there is none.
    return query(__db, _statement, true, _cursor -> first(this.<T>withRelations(readWalks(_cursor), _level)));
  }

  private <T extends WalkWithPetsOnWalk> LiveData<T> walkLD(final RoomSQLiteQuery _statement, final int _level, final boolean _current) {
    return liveData(__db, tables(_level, _current), _statement, true, _cursor -> first(this.<T>withRelations(readWalks(_cursor), _level)));
  }

  // For example, tables(WPT, true) gives pet_on_walk, pet, the ten note/pee/poo/photo/video and
  // cross-ref tables, walk and current_walk_tracker, 14 in all. tables(ALL, false) swaps the
  // tracker for point, also 14.
  private static String[] tables(final int _level, final boolean _current) {
    final List<String> _tables = new ArrayList<String>(Arrays.asList("pet_on_walk", "pet"));
    if (_level >= WPT) {
      _tables.addAll(Arrays.asList("note", "pet_note_cross_ref", "pee", "pet_pee_cross_ref", "poo", "pet_poo_cross_ref", "photo", "pet_photo_cross_ref", "video", "pet_video_cross_ref"));
    }
    if (_level == ALL) {
      _tables.add("point");
    }
    _tables.add("walk");
    if (_current) {
      _tables.add("current_walk_tracker");
    }
    return _tables.toArray(new String[0]);
  }

  // Turns an empty result into null for single-object queries.
  private static <T> T first(final List<T> _list) {
    return _list.isEmpty() ? null : _list.get(0);
  }

  /**
   * Builds one relation holder per walk, in the walks' order, and fills its relations the way
   * Room's __fetchRelationship methods do: each related table is read once for all the walks.
   * WPOW fills petsOnWalk (pet is null when the pet row is gone), WPT also the notes, pees, poos,
   * photos and videos with their tagged pets (deleted ones included), ALL also the points by
   * ascending id.
   */
  private <T extends WalkWithPetsOnWalk> List<T> withRelations(final List<Walk> _walks, final int _level) {
    // Walks are keyed by their UUID text, so child rows find their holder through
    // walkId.toString(). The LinkedHashMap keeps the walks in query order.
    final Map<String, WalkWithPetsOnWalk> _byId = new LinkedHashMap<String, WalkWithPetsOnWalk>();
    for (Walk _walk : _walks) {
      // The holder class follows the level. The casts in holder() and the points loop rely on it,
      // so a WPOW holder must never receive taggables or points.
      final WalkWithPetsOnWalk _item = _level == ALL ? new WalkAll() : _level == WPT ? new WalkWithPetsAndTaggables() : new WalkWithPetsOnWalk();
      _item.walk = _walk;
      _item.petsOnWalk = new ArrayList<PetOnWalkWithPet>();
      _byId.put(_walk.id.toString(), _item);
    }
    final Collection<String> _keys = _byId.keySet();
    // With no walks, no relation query runs and the result is an empty list.
    if (!_keys.isEmpty()) {
      final Map<Long, Pet> _pets = new HashMap<Long, Pet>();
      // Pets are read first into a map by petId, so each pet_on_walk row can pick up its Pet. A
      // pet on several of these walks is read once and shared.
      for (Pet _pet : queryIn("SELECT * FROM pet WHERE petId IN (SELECT petId FROM pet_on_walk WHERE walkId", _keys, ")", PetDao_Impl::readPets)) {
        _pets.put(_pet.petId, _pet);
      }
      for (PetOnWalk _row : queryIn("SELECT * FROM pet_on_walk WHERE walkId", _keys, "", WalkDao_Impl::readPetOnWalks)) {
        final PetOnWalkWithPet _item = new PetOnWalkWithPet();
        _item.pow = _row;
        // This is null when the pet row no longer exists. Callers such as the sync filter those
        // entries out.
        _item.pet = _pets.get(_row.petId);
        // The holder always exists, because pet_on_walk was queried only with keys from _byId.
        _byId.get(_row.walkId.toString()).petsOnWalk.add(_item);
      }
      if (_level >= WPT) {
        // Each kind of tagged row follows the same two steps: read the pets tagged on that kind
        // for all walks, then read the rows and attach each row's pets. Rows come in whatever
        // order SQLite returns them, since these queries have no ORDER BY.
        final Map<String, List<Pet>> _notePets = taggedPets("pet_note_cross_ref", "noteId", "note", "walkId", _keys);
        for (Note _row : queryIn("SELECT * FROM note WHERE walkId", _keys, "", WalkDao_Impl::readNotes)) {
          final NoteWithPets _item = new NoteWithPets();
          _item.note = _row;
          _item.pets = petsOf(_notePets, _row.noteId);
          holder(_byId, _row).notes.add(_item);
        }
        final Map<String, List<Pet>> _peePets = taggedPets("pet_pee_cross_ref", "peeId", "pee", "walkId", _keys);
        for (Pee _row : queryIn("SELECT * FROM pee WHERE walkId", _keys, "", WalkDao_Impl::readPees)) {
          final PeeWithPets _item = new PeeWithPets();
          _item.pee = _row;
          _item.pets = petsOf(_peePets, _row.peeId);
          holder(_byId, _row).pees.add(_item);
        }
        final Map<String, List<Pet>> _pooPets = taggedPets("pet_poo_cross_ref", "pooId", "poo", "walkId", _keys);
        for (Poo _row : queryIn("SELECT * FROM poo WHERE walkId", _keys, "", WalkDao_Impl::readPoos)) {
          final PooWithPets _item = new PooWithPets();
          _item.poo = _row;
          _item.pets = petsOf(_pooPets, _row.pooId);
          holder(_byId, _row).poos.add(_item);
        }
        final Map<String, List<Pet>> _photoPets = taggedPets("pet_photo_cross_ref", "guid", "photo", "walkId", _keys);
        for (Photo _row : queryIn("SELECT * FROM photo WHERE walkId", _keys, "", WalkDao_Impl::readPhotos)) {
          final PhotoWithPets _item = new PhotoWithPets();
          _item.photo = _row;
          _item.pets = petsOf(_photoPets, _row.guid);
          holder(_byId, _row).photos.add(_item);
        }
        final Map<String, List<Pet>> _videoPets = taggedPets("pet_video_cross_ref", "guid", "video", "walkId", _keys);
        for (Video _row : queryIn("SELECT * FROM video WHERE walkId", _keys, "", WalkDao_Impl::readVideos)) {
          final VideoWithPets _item = new VideoWithPets();
          _item.video = _row;
          _item.pets = petsOf(_videoPets, _row.guid);
          holder(_byId, _row).videos.add(_item);
        }
      }
      if (_level == ALL) {
        // queryIn splits by walk key, and each walk's key is in exactly one chunk. So all of a
        // walk's points come from one query and stay in ascending id order.
        for (Point _row : queryIn("SELECT * FROM point WHERE walkId", _keys, " ORDER BY id", WalkDao_Impl::readPoints)) {
          ((WalkAll) _byId.get(_row.walkId.toString())).points.add(_row);
        }
      }
    }
    // The unchecked cast is correct only when the caller's T matches the level's holder class.
    return new ArrayList<T>((Collection<T>) _byId.values());
  }

  private static WalkWithPetsAndTaggables holder(final Map<String, WalkWithPetsOnWalk> _byId, final Taggable _row) {
    // The cast holds only for WPT or ALL, where the holders are WalkWithPetsAndTaggables or its
    // subclass.
    return (WalkWithPetsAndTaggables) _byId.get(_row.walkId.toString());
  }

  // Returns a fresh empty list for rows without tags, so no empty list is shared between items.
  private static List<Pet> petsOf(final Map<String, List<Pet>> _tagged, final UUID _id) {
    final List<Pet> _pets = _tagged.get(_id.toString());
    return _pets != null ? _pets : new ArrayList<Pet>();
  }

  /**
   * The pets tagged on the rows of _parent whose _parentKey is one of _keys, by the row's id
   * (Room's junction fetch: the cross-ref table joined to pet).
   */
  private Map<String, List<Pet>> taggedPets(final String _junction, final String _idColumn, final String _parent, final String _parentKey, final Collection<String> _keys) {
    final Map<String, List<Pet>> _result = new HashMap<String, List<Pet>>();
    // For notes with two walk keys the SQL ends as "... WHERE _junction.noteId IN (SELECT noteId
    // FROM note WHERE walkId IN (?,?))". The INNER JOIN drops refs whose pet row is gone, and a
    // pet appears once per ref row.
    final String _sql = "SELECT _junction." + _idColumn + " AS _key, pet.* FROM " + _junction + " AS _junction INNER JOIN pet ON (_junction.petId = pet.petId)"
        + " WHERE _junction." + _idColumn + " IN (SELECT " + _idColumn + " FROM " + _parent + " WHERE " + _parentKey;
    // _key is read as text, which matches the UUID.toString() keys that petsOf looks up.
    for (Map.Entry<String, Pet> _row : queryIn(_sql, _keys, ")", WalkDao_Impl::readTaggedPets)) {
      List<Pet> _pets = _result.get(_row.getKey());
      if (_pets == null) {
        _pets = new ArrayList<Pet>();
        _result.put(_row.getKey(), _pets);
      }
      _pets.add(_row.getValue());
    }
    return _result;
  }

  /**
   * Runs "_sqlHead IN (?,...)_sqlTail" for the keys, in chunks of at most
   * RoomDatabase.MAX_BIND_PARAMETER_CNT bound keys, and returns all rows read.
   */
  private <E> List<E> queryIn(final String _sqlHead, final Collection<?> _keys, final String _sqlTail, final Reader<List<E>> _reader) {
    // Copied into a list so it can be cut into chunks with subList.
    final List<Object> _all = new ArrayList<Object>(_keys);
    final List<E> _result = new ArrayList<E>();
    // Room's MAX_BIND_PARAMETER_CNT is 999. For example, 1500 keys give two queries, with 999 and
    // 501 placeholders. With no keys, the loop runs no query and the result is empty.
    for (int _from = 0; _from < _all.size(); _from += RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      final List<Object> _chunk = _all.subList(_from, Math.min(_all.size(), _from + RoomDatabase.MAX_BIND_PARAMETER_CNT));
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(inSql(_sqlHead, _chunk.size(), _sqlTail), _chunk.size());
      bindArgs(_statement, 1, _chunk.toArray());
      // Each chunk's statement is released by query. When withRelations runs inside run's
      // transaction, every chunk reads in that same transaction.
      _result.addAll(query(__db, _statement, false, _reader));
    }
    return _result;
  }

  // ---------------------------------------------------------------------------------------------
  // Cursor readers, one per entity
  // ---------------------------------------------------------------------------------------------

  private static List<Walk> readWalks(final Cursor _cursor) {
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfRemoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteId");
    final int _cursorIndexOfStartDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startDateTime");
    final int _cursorIndexOfEndDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endDateTime");
    final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance");
    final int _cursorIndexOfCheckInMode = CursorUtil.getColumnIndexOrThrow(_cursor, "checkInMode");
    final int _cursorIndexOfCancelled = CursorUtil.getColumnIndexOrThrow(_cursor, "cancelled");
    final int _cursorIndexOfLocalSyncComplete = CursorUtil.getColumnIndexOrThrow(_cursor, "localSyncComplete");
    final int _cursorIndexOfRemoteSyncComplete = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteSyncComplete");
    final List<Walk> _result = new ArrayList<Walk>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      final Walk _item = new Walk();
      _item.id = getUUID(_cursor, _cursorIndexOfId);
      // remoteId stays null until the server has answered with an id for this walk.
      _item.remoteId = getLong(_cursor, _cursorIndexOfRemoteId);
      _item.startDateTime = getDate(_cursor, _cursorIndexOfStartDateTime);
      _item.endDateTime = getDate(_cursor, _cursorIndexOfEndDateTime);
      _item.distance = _cursor.getDouble(_cursorIndexOfDistance);
      // Booleans are stored as integers; any nonzero value reads as true, matching bindArgs' 1 for
      // true.
      _item.checkInMode = _cursor.getInt(_cursorIndexOfCheckInMode) != 0;
      _item.cancelled = _cursor.getInt(_cursorIndexOfCancelled) != 0;
      _item.localSyncComplete = _cursor.getInt(_cursorIndexOfLocalSyncComplete) != 0;
      _item.remoteSyncComplete = _cursor.getInt(_cursorIndexOfRemoteSyncComplete) != 0;
      _result.add(_item);
    }
    return _result;
  }

  private static List<PetOnWalk> readPetOnWalks(final Cursor _cursor) {
    final int _cursorIndexOfPetId = CursorUtil.getColumnIndexOrThrow(_cursor, "petId");
    final int _cursorIndexOfWalkId = CursorUtil.getColumnIndexOrThrow(_cursor, "walkId");
    final int _cursorIndexOfStartDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startDateTime");
    final int _cursorIndexOfEndDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endDateTime");
    final int _cursorIndexOfChecklist = CursorUtil.getColumnIndexOrThrow(_cursor, "checklist");
    final int _cursorIndexOfStartSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "startSynced");
    final int _cursorIndexOfEndSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "endSynced");
    final int _cursorIndexOfChecklistLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "checklistLastUpdated");
    final int _cursorIndexOfChecklistLastSyncd = CursorUtil.getColumnIndexOrThrow(_cursor, "checklistLastSyncd");
    final int _cursorIndexOfServiceTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "serviceTypeId");
    final int _cursorIndexOfAppointmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "appointmentId");
    final int _cursorIndexOfGpsMode = CursorUtil.getColumnIndexOrThrow(_cursor, "gpsMode");
    final List<PetOnWalk> _result = new ArrayList<PetOnWalk>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      final PetOnWalk _item = new PetOnWalk();
      _item.petId = _cursor.getLong(_cursorIndexOfPetId);
      _item.walkId = getUUID(_cursor, _cursorIndexOfWalkId);
      _item.startDateTime = getDate(_cursor, _cursorIndexOfStartDateTime);
      _item.endDateTime = getDate(_cursor, _cursorIndexOfEndDateTime);
      _item.checklist = _cursor.getString(_cursorIndexOfChecklist);
      _item.startSynced = _cursor.getInt(_cursorIndexOfStartSynced) != 0;
      _item.endSynced = _cursor.getInt(_cursorIndexOfEndSynced) != 0;
      _item.checklistLastUpdated = getDate(_cursor, _cursorIndexOfChecklistLastUpdated);
      _item.checklistLastSyncd = getDate(_cursor, _cursorIndexOfChecklistLastSyncd);
      // serviceTypeId and appointmentId are nullable, so NULL reads as null instead of 0.
      _item.serviceTypeId = getInteger(_cursor, _cursorIndexOfServiceTypeId);
      _item.appointmentId = getInteger(_cursor, _cursorIndexOfAppointmentId);
      _item.gpsMode = _cursor.getString(_cursorIndexOfGpsMode);
      _result.add(_item);
    }
    return _result;
  }

  private static List<Point> readPoints(final Cursor _cursor) {
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfWalkId = CursorUtil.getColumnIndexOrThrow(_cursor, "walkId");
    final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
    final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
    final int _cursorIndexOfOsDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "osDateTime");
    final int _cursorIndexOfGpsDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "gpsDateTime");
    final int _cursorIndexOfSaved = CursorUtil.getColumnIndexOrThrow(_cursor, "saved");
    final List<Point> _result = new ArrayList<Point>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      final Point _item = new Point();
      _item.id = _cursor.getLong(_cursorIndexOfId);
      _item.walkId = getUUID(_cursor, _cursorIndexOfWalkId);
      _item.lat = _cursor.getDouble(_cursorIndexOfLat);
      _item.lng = _cursor.getDouble(_cursorIndexOfLng);
      _item.osDateTime = getDate(_cursor, _cursorIndexOfOsDateTime);
      _item.gpsDateTime = getDate(_cursor, _cursorIndexOfGpsDateTime);
      _item.saved = _cursor.getInt(_cursorIndexOfSaved) != 0;
      _result.add(_item);
    }
    return _result;
  }

  private static List<Note> readNotes(final Cursor _cursor) {
    final int _cursorIndexOfNoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "noteId");
    final int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(_cursor, "body");
    // The shared Taggable column indexes are looked up once, before the row loop.
    final int[] _taggableColumns = taggableColumns(_cursor);
    final List<Note> _result = new ArrayList<Note>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      final Note _item = new Note();
      _item.noteId = getUUID(_cursor, _cursorIndexOfNoteId);
      _item.body = _cursor.getString(_cursorIndexOfBody);
      readTaggable(_cursor, _taggableColumns, _item);
      _result.add(_item);
    }
    return _result;
  }

  private static List<Pee> readPees(final Cursor _cursor) {
    final int _cursorIndexOfPeeId = CursorUtil.getColumnIndexOrThrow(_cursor, "peeId");
    final int[] _taggableColumns = taggableColumns(_cursor);
    final List<Pee> _result = new ArrayList<Pee>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      final Pee _item = new Pee();
      _item.peeId = getUUID(_cursor, _cursorIndexOfPeeId);
      readTaggable(_cursor, _taggableColumns, _item);
      _result.add(_item);
    }
    return _result;
  }

  private static List<Poo> readPoos(final Cursor _cursor) {
    final int _cursorIndexOfPooId = CursorUtil.getColumnIndexOrThrow(_cursor, "pooId");
    final int[] _taggableColumns = taggableColumns(_cursor);
    final List<Poo> _result = new ArrayList<Poo>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      final Poo _item = new Poo();
      _item.pooId = getUUID(_cursor, _cursorIndexOfPooId);
      readTaggable(_cursor, _taggableColumns, _item);
      _result.add(_item);
    }
    return _result;
  }

  private static List<Photo> readPhotos(final Cursor _cursor) {
    final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
    final int _cursorIndexOfPhotoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "photoPath");
    final int _cursorIndexOfExifDate = CursorUtil.getColumnIndexOrThrow(_cursor, "exifDate");
    final int _cursorIndexOfExifLat = CursorUtil.getColumnIndexOrThrow(_cursor, "exifLat");
    final int _cursorIndexOfExifLng = CursorUtil.getColumnIndexOrThrow(_cursor, "exifLng");
    final int _cursorIndexOfImageSource = CursorUtil.getColumnIndexOrThrow(_cursor, "imageSource");
    final int _cursorIndexOfLocalThumbnailPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localThumbnailPath");
    final int[] _taggableColumns = taggableColumns(_cursor);
    final List<Photo> _result = new ArrayList<Photo>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      final Photo _item = new Photo();
      _item.guid = getUUID(_cursor, _cursorIndexOfGuid);
      _item.photoPath = _cursor.getString(_cursorIndexOfPhotoPath);
      _item.exifDate = getDate(_cursor, _cursorIndexOfExifDate);
      _item.exifLat = _cursor.getDouble(_cursorIndexOfExifLat);
      _item.exifLng = _cursor.getDouble(_cursorIndexOfExifLng);
      final String _tmpImageSource = _cursor.getString(_cursorIndexOfImageSource);
      // valueOf mirrors the name() that bindArgs stores. Renaming an enum constant makes existing
      // rows throw IllegalArgumentException here.
      _item.imageSource = _tmpImageSource == null ? null : Photo.ImageSource.valueOf(_tmpImageSource);
      _item.localThumbnailPath = _cursor.getString(_cursorIndexOfLocalThumbnailPath);
      readTaggable(_cursor, _taggableColumns, _item);
      _result.add(_item);
    }
    return _result;
  }

  private static List<Video> readVideos(final Cursor _cursor) {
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
    final int[] _taggableColumns = taggableColumns(_cursor);
    final List<Video> _result = new ArrayList<Video>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      final Video _item = new Video();
      _item.guid = getUUID(_cursor, _cursorIndexOfGuid);
      _item.originalLocalPath = _cursor.getString(_cursorIndexOfOriginalLocalPath);
      _item.transcodedLocalPath = _cursor.getString(_cursorIndexOfTranscodedLocalPath);
      _item.exifDate = getDate(_cursor, _cursorIndexOfExifDate);
      _item.exifLat = _cursor.getDouble(_cursorIndexOfExifLat);
      _item.exifLng = _cursor.getDouble(_cursorIndexOfExifLng);
      _item.date = getDate(_cursor, _cursorIndexOfDate);
      _item.fileSize = _cursor.getLong(_cursorIndexOfFileSize);
      _item.width = getInteger(_cursor, _cursorIndexOfWidth);
      _item.height = getInteger(_cursor, _cursorIndexOfHeight);
      _item.localThumbnailPath = _cursor.getString(_cursorIndexOfLocalThumbnailPath);
      _item.s3Path = _cursor.getString(_cursorIndexOfS3Path);
      final String _tmpVideoSource = _cursor.getString(_cursorIndexOfVideoSource);
      // Same valueOf rule as the photo's imageSource: the stored text has to name an existing
      // constant.
      _item.videoSource = _tmpVideoSource == null ? null : Video.VideoSource.valueOf(_tmpVideoSource);
      _item.failed = _cursor.getInt(_cursorIndexOfFailed) != 0;
      readTaggable(_cursor, _taggableColumns, _item);
      _result.add(_item);
    }
    return _result;
  }

  /** Reads a cross-ref table: the taggable's id column and petId. */
  private static <R> List<R> readRefs(final Cursor _cursor, final String _idColumn, final RefFactory<R> _factory) {
    // _idColumn holds the taggable's UUID text, and getUUID turns it back into a UUID.
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, _idColumn);
    final int _cursorIndexOfPetId = CursorUtil.getColumnIndexOrThrow(_cursor, "petId");
    final List<R> _result = new ArrayList<R>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      _result.add(_factory.create(getUUID(_cursor, _cursorIndexOfId), _cursor.getLong(_cursorIndexOfPetId)));
    }
    return _result;
  }

  /** Reads pet rows that carry the id of the row they are tagged on in column _key. */
  private static List<Map.Entry<String, Pet>> readTaggedPets(final Cursor _cursor) {
    // readPets reads the cursor to its end first. The loop below then steps through the rows again
    // to pair each pet with its _key.
    final List<Pet> _pets = PetDao_Impl.readPets(_cursor);
    final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "_key");
    final List<Map.Entry<String, Pet>> _result = new ArrayList<Map.Entry<String, Pet>>(_pets.size());
    // This rewind is needed because readPets left the cursor after the last row. Without it,
    // moveToNext would find no rows and every key read would fail.
    _cursor.moveToPosition(-1);
    for (Pet _pet : _pets) {
      // This stays in step with _pets only because readPets adds exactly one pet per row, in row
      // order.
      _cursor.moveToNext();
      _result.add(new AbstractMap.SimpleImmutableEntry<String, Pet>(_cursor.getString(_cursorIndexOfKey), _pet));
    }
    return _result;
  }

  /** Column indexes of the Taggable columns: walkId, lat, lng, dateTime, saved, deleted. */
  private static int[] taggableColumns(final Cursor _cursor) {
    // The array order fixes the indexes readTaggable uses: 0 walkId, 1 lat, 2 lng, 3 dateTime, 4
    // saved, 5 deleted.
    return new int[] {CursorUtil.getColumnIndexOrThrow(_cursor, "walkId"), CursorUtil.getColumnIndexOrThrow(_cursor, "lat"),
        CursorUtil.getColumnIndexOrThrow(_cursor, "lng"), CursorUtil.getColumnIndexOrThrow(_cursor, "dateTime"),
        CursorUtil.getColumnIndexOrThrow(_cursor, "saved"), CursorUtil.getColumnIndexOrThrow(_cursor, "deleted")};
  }

  private static void readTaggable(final Cursor _cursor, final int[] _columns, final Taggable _item) {
    _item.walkId = getUUID(_cursor, _columns[0]);
    _item.lat = _cursor.getDouble(_columns[1]);
    _item.lng = _cursor.getDouble(_columns[2]);
    _item.dateTime = getDate(_cursor, _columns[3]);
    _item.saved = _cursor.getInt(_columns[4]) != 0;
    _item.deleted = _cursor.getInt(_columns[5]) != 0;
  }

  // ---------------------------------------------------------------------------------------------
  // Helpers shared by the DAO implementations of this package
  // ---------------------------------------------------------------------------------------------

  interface Binder<T> {
    void bind(SupportSQLiteStatement stmt, T value);
  }

  // The adapter always returns the fixed SQL and delegates binding to the given Binder.
  static <T> EntityInsertionAdapter<T> inserter(final RoomDatabase __db, final String _sql, final Binder<T> _binder) {
    return new EntityInsertionAdapter<T>(__db) {
      @Override
      public String createQuery() {
        return _sql;
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, T value) {
        _binder.bind(stmt, value);
      }
    };
  }

  // Serves both deletes and updates; the SQL decides which, and the binder fills the WHERE
  // placeholders.
  static <T> EntityDeletionOrUpdateAdapter<T> changer(final RoomDatabase __db, final String _sql, final Binder<T> _binder) {
    return new EntityDeletionOrUpdateAdapter<T>(__db) {
      @Override
      public String createQuery() {
        return _sql;
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, T value) {
        _binder.bind(stmt, value);
      }
    };
  }

  // Each insert runs in its own transaction and returns the rowid that insertAndReturnId reports.
  static <T> long insert(final RoomDatabase __db, final EntityInsertionAdapter<T> _adapter, final T _value) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = _adapter.insertAndReturnId(_value);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Returns the number of rows the update or delete changed, which is 0 when no row matched.
  static <T> int handle(final RoomDatabase __db, final EntityDeletionOrUpdateAdapter<T> _adapter, final T _value) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final int _result = _adapter.handle(_value);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /** "_sqlHead IN (?,?,...)_sqlTail" with _count placeholders. */
  static String inSql(final String _sqlHead, final int _count, final String _sqlTail) {
    // For example, inSql("UPDATE photo SET saved = 1 WHERE guid", 2, "") gives "UPDATE photo SET
    // saved = 1 WHERE guid IN (?,?)". The tail is appended after the closing parenthesis.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append(_sqlHead);
    _stringBuilder.append(" IN (");
    StringUtil.appendPlaceholders(_stringBuilder, _count);
    _stringBuilder.append(")");
    _stringBuilder.append(_sqlTail);
    return _stringBuilder.toString();
  }

  /** Runs the update "_sqlHead IN (...)" with one bound value per element of _values. */
  static int executeIn(final RoomDatabase __db, final String _sqlHead, final List<?> _values) {
    // The values go through bindArgs, so UUIDs are bound as their text and match the stored TEXT
    // keys.
    return execute(__db, inSql(_sqlHead, _values.size(), ""), _values.toArray());
  }

  /** Runs an update or delete statement with _args bound from position 1, in a transaction. */
  static int execute(final RoomDatabase __db, final String _sql, final Object... _args) {
    __db.assertNotSuspendingTransaction();
    // The statement is compiled and bound before the transaction starts and executed inside it.
    // The result is the number of rows changed.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    bindArgs(_stmt, 1, _args);
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Binds _args from position _index on, with the column conversions of this database: UUID and
   * String as TEXT, Date as epoch ms, boolean as 0/1, enum by name(), null as NULL.
   */
  static void bindArgs(final SupportSQLiteProgram _stmt, int _index, final Object... _args) {
    // Order matters here. Boolean is checked before Number, and Double and Float before the
    // general Number branch, which would truncate them through longValue: 2.7 would bind as 2.
    // UUIDs and Strings reach the last branch and bind as text.
    for (Object _arg : _args) {
      if (_arg == null) {
        _stmt.bindNull(_index);
      } else if (_arg instanceof Boolean) {
        _stmt.bindLong(_index, (Boolean) _arg ? 1 : 0);
      } else if (_arg instanceof Double || _arg instanceof Float) {
        _stmt.bindDouble(_index, ((Number) _arg).doubleValue());
      } else if (_arg instanceof Number) {
        _stmt.bindLong(_index, ((Number) _arg).longValue());
      } else if (_arg instanceof Date) {
        _stmt.bindLong(_index, ((Date) _arg).getTime());
      } else if (_arg instanceof Enum) {
        _stmt.bindString(_index, ((Enum<?>) _arg).name());
      } else {
        _stmt.bindString(_index, _arg.toString());
      }
      _index++;
    }
  }

  private static UUID getUUID(final Cursor _cursor, final int _index) {
    // The inverse of binding a UUID as toString(). Text that is not a UUID makes UUID.fromString
    // throw IllegalArgumentException.
    return _cursor.isNull(_index) ? null : UUID.fromString(_cursor.getString(_index));
  }

  // The inverse of bindArgs' Date branch: a stored epoch-millisecond value becomes a Date, and
  // NULL becomes null.
  private static Date getDate(final Cursor _cursor, final int _index) {
    return _cursor.isNull(_index) ? null : new Date(_cursor.getLong(_index));
  }

  // Package-visible so PetDao_Impl can read its nullable male column the same way.
  static Integer getInteger(final Cursor _cursor, final int _index) {
    return _cursor.isNull(_index) ? null : _cursor.getInt(_index);
  }

  // Nullable long reader, used for walk.remoteId.
  static Long getLong(final Cursor _cursor, final int _index) {
    return _cursor.isNull(_index) ? null : _cursor.getLong(_index);
  }

  // Returns an empty list, because all conversions happen in bindArgs and the get helpers rather
  // than in Room type converters.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
