/*
 * Defines the SQLite schema of the app's Room database and hands out its data-access objects.
 * createOpenHelper wraps schema creation, dropping, opening, migration hooks and validation in one
 * RoomOpenHelper.Delegate for schema version 7; the platform open helper calls into it when the
 * file is created, opened or upgraded. createInvalidationTracker names the same sixteen tables so
 * observers hear of writes to any of them, and clearAllTables empties them in one transaction. The
 * four DAO getters share this instance and build each implementation once, on first request, under
 * a lock.
 */
package com.jalveria.android.dao;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Concrete database used at runtime; every table name, column list and index below must match the
 * CREATE statements, the validation block and the invalidation tracker list, or opening fails
 * validation or change notices go missing.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class JalveRiaDatabase_Impl extends JalveRiaDatabase {
  // Cached PetDao, null until dogDao first runs; volatile so a thread that reads it outside the
  // lock sees a fully built object and not a half-set reference.
  private volatile PetDao _petDao;

  // Cached WalkDao, filled lazily by walkDao under the same lock and volatile rule as _petDao.
  private volatile WalkDao _walkDao;

  // Cached PhotoDao, filled lazily by photoDao; null means not yet built.
  private volatile PhotoDao _photoDao;

  // Cached VideoDao, filled lazily by videoDao; once set it is never replaced for the life of this
  // instance.
  private volatile VideoDao _videoDao;

  // Builds the open helper from the supplied configuration: the delegate below supplies the SQL,
  // and the configured factory chooses the actual SQLite helper implementation.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The 7 passed to the delegate is the schema version; the two strings passed after the
    // delegate are the identity hashes that RoomOpenHelper compares with the value stored in
    // room_master_table to decide whether the file on disk matches this schema.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(7) {
      // Runs once on a brand-new file; every statement uses IF NOT EXISTS, so a rerun over
      // existing tables leaves their rows alone.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // walkTrackerId is a nullable INTEGER PRIMARY KEY, which SQLite treats as the rowid alias,
        // so inserting null gets an automatically assigned key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `current_walk_tracker` (`walkTrackerId` INTEGER, `walkId` TEXT NOT NULL, PRIMARY KEY(`walkTrackerId`))");
        // Notes, like pee, poo, photo and video rows, carry a walkId, a position, a nullable
        // dateTime and two flag columns saved and deleted stored as integers.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `note` (`noteId` TEXT NOT NULL, `body` TEXT, `walkId` TEXT NOT NULL, `lat` REAL NOT NULL, `lng` REAL NOT NULL, `dateTime` INTEGER, `saved` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, PRIMARY KEY(`noteId`))");
        // Non-unique index so queries that filter notes by walkId avoid a full table scan; the
        // same pattern repeats for pee, photo, video, point, backup_point and poo.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_note_walkId` ON `note` (`walkId`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `pee` (`peeId` TEXT NOT NULL, `walkId` TEXT NOT NULL, `lat` REAL NOT NULL, `lng` REAL NOT NULL, `dateTime` INTEGER, `saved` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, PRIMARY KEY(`peeId`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_pee_walkId` ON `pee` (`walkId`)");
        // Pets are keyed by an integer petId supplied by the caller; male is a nullable integer,
        // so a pet can have no stored value for it.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `pet` (`petId` INTEGER NOT NULL, `name` TEXT, `breed` TEXT, `male` INTEGER, `ownerName` TEXT, `address` TEXT, `checklist` TEXT, `pic` TEXT, PRIMARY KEY(`petId`))");
        // Link table between pets and notes; the composite key (noteId, petId) lets one note
        // belong to several pets while rejecting a duplicate of the same pair.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `pet_note_cross_ref` (`noteId` TEXT NOT NULL, `petId` INTEGER NOT NULL, PRIMARY KEY(`noteId`, `petId`))");
        // The composite key already serves lookups that start from noteId; this extra index covers
        // lookups that start from petId, which the key's column order cannot serve.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_pet_note_cross_ref_petId` ON `pet_note_cross_ref` (`petId`)");
        // Deleting a walk removes its pet_on_walk rows through ON DELETE CASCADE, but only while
        // foreign keys are enabled, which onOpen does; the reference to walk before walk exists is
        // accepted because SQLite resolves foreign-key targets when rows change, not at CREATE
        // time.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `pet_on_walk` (`petId` INTEGER NOT NULL, `walkId` TEXT NOT NULL, `startDateTime` INTEGER, `endDateTime` INTEGER, `checklist` TEXT, `startSynced` INTEGER NOT NULL, `endSynced` INTEGER NOT NULL, `checklistLastUpdated` INTEGER, `checklistLastSyncd` INTEGER, `serviceTypeId` INTEGER, `appointmentId` INTEGER, `gpsMode` TEXT, PRIMARY KEY(`petId`, `walkId`), FOREIGN KEY(`walkId`) REFERENCES `walk`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Two separate single-column indexes let the table be searched by walk or by pet alone.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_pet_on_walk_walkId` ON `pet_on_walk` (`walkId`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_pet_on_walk_petId` ON `pet_on_walk` (`petId`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `pet_pee_cross_ref` (`peeId` TEXT NOT NULL, `petId` INTEGER NOT NULL, PRIMARY KEY(`peeId`, `petId`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_pet_pee_cross_ref_petId` ON `pet_pee_cross_ref` (`petId`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `pet_photo_cross_ref` (`guid` TEXT NOT NULL, `petId` INTEGER NOT NULL, PRIMARY KEY(`guid`, `petId`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_pet_photo_cross_ref_petId` ON `pet_photo_cross_ref` (`petId`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `pet_video_cross_ref` (`guid` TEXT NOT NULL, `petId` INTEGER NOT NULL, PRIMARY KEY(`guid`, `petId`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_pet_video_cross_ref_petId` ON `pet_video_cross_ref` (`petId`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `pet_poo_cross_ref` (`pooId` TEXT NOT NULL, `petId` INTEGER NOT NULL, PRIMARY KEY(`pooId`, `petId`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_pet_poo_cross_ref_petId` ON `pet_poo_cross_ref` (`petId`)");
        // Photos add file paths, EXIF date and coordinates to the common walk fields; exifLat and
        // exifLng are NOT NULL, so a photo with no EXIF position still needs a numeric value.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `photo` (`guid` TEXT NOT NULL, `photoPath` TEXT, `exifDate` INTEGER, `exifLat` REAL NOT NULL, `exifLng` REAL NOT NULL, `imageSource` TEXT, `localThumbnailPath` TEXT, `walkId` TEXT NOT NULL, `lat` REAL NOT NULL, `lng` REAL NOT NULL, `dateTime` INTEGER, `saved` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, PRIMARY KEY(`guid`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_photo_walkId` ON `photo` (`walkId`)");
        // Videos keep both an original and a transcoded local path plus size, dimensions and a
        // failed flag; fileSize is NOT NULL while width and height may be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `video` (`guid` TEXT NOT NULL, `originalLocalPath` TEXT, `transcodedLocalPath` TEXT, `exifDate` INTEGER, `exifLat` REAL NOT NULL, `exifLng` REAL NOT NULL, `date` INTEGER, `fileSize` INTEGER NOT NULL, `width` INTEGER, `height` INTEGER, `localThumbnailPath` TEXT, `s3Path` TEXT, `videoSource` TEXT, `failed` INTEGER NOT NULL, `walkId` TEXT NOT NULL, `lat` REAL NOT NULL, `lng` REAL NOT NULL, `dateTime` INTEGER, `saved` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, PRIMARY KEY(`guid`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_video_walkId` ON `video` (`walkId`)");
        // AUTOINCREMENT makes SQLite hand out strictly increasing ids that are never reused after
        // deletion; each point is tied to a walk and vanishes with it through the cascade.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `point` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `walkId` TEXT NOT NULL, `lat` REAL NOT NULL, `lng` REAL NOT NULL, `osDateTime` INTEGER NOT NULL, `gpsDateTime` INTEGER NOT NULL, `saved` INTEGER NOT NULL, FOREIGN KEY(`walkId`) REFERENCES `walk`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_point_walkId` ON `point` (`walkId`)");
        // Same shape as point minus the saved column, with the same cascade from walk.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `backup_point` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `walkId` TEXT NOT NULL, `lat` REAL NOT NULL, `lng` REAL NOT NULL, `osDateTime` INTEGER NOT NULL, `gpsDateTime` INTEGER NOT NULL, FOREIGN KEY(`walkId`) REFERENCES `walk`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_backup_point_walkId` ON `backup_point` (`walkId`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `poo` (`pooId` TEXT NOT NULL, `walkId` TEXT NOT NULL, `lat` REAL NOT NULL, `lng` REAL NOT NULL, `dateTime` INTEGER, `saved` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, PRIMARY KEY(`pooId`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_poo_walkId` ON `poo` (`walkId`)");
        // Walks are keyed by a text id with an optional integer remoteId; pet_on_walk, point and
        // backup_point point at this id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `walk` (`id` TEXT NOT NULL, `remoteId` INTEGER, `startDateTime` INTEGER, `endDateTime` INTEGER, `distance` REAL NOT NULL, `checkInMode` INTEGER NOT NULL, `cancelled` INTEGER NOT NULL, `localSyncComplete` INTEGER NOT NULL, `remoteSyncComplete` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Bookkeeping table the library reads on later opens to compare the stored identity hash
        // with the expected one.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The single row uses the fixed key 42, so INSERT OR REPLACE always overwrites the same
        // row instead of adding another.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7191585359b9995169e91637fbba8948')");
      }

      // Drops every schema table, in the same order as creation; room_master_table is left in
      // place.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `current_walk_tracker`");
        _db.execSQL("DROP TABLE IF EXISTS `note`");
        _db.execSQL("DROP TABLE IF EXISTS `pee`");
        _db.execSQL("DROP TABLE IF EXISTS `pet`");
        _db.execSQL("DROP TABLE IF EXISTS `pet_note_cross_ref`");
        _db.execSQL("DROP TABLE IF EXISTS `pet_on_walk`");
        _db.execSQL("DROP TABLE IF EXISTS `pet_pee_cross_ref`");
        _db.execSQL("DROP TABLE IF EXISTS `pet_photo_cross_ref`");
        _db.execSQL("DROP TABLE IF EXISTS `pet_video_cross_ref`");
        _db.execSQL("DROP TABLE IF EXISTS `pet_poo_cross_ref`");
        _db.execSQL("DROP TABLE IF EXISTS `photo`");
        _db.execSQL("DROP TABLE IF EXISTS `video`");
        _db.execSQL("DROP TABLE IF EXISTS `point`");
        _db.execSQL("DROP TABLE IF EXISTS `backup_point`");
        _db.execSQL("DROP TABLE IF EXISTS `poo`");
        _db.execSQL("DROP TABLE IF EXISTS `walk`");
        // Registered callbacks hear about the destructive migration only after every DROP has run,
        // so they see the database already empty.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Called after createAllTables on a new file; the only work here is forwarding to each
      // registered callback, in registration order.
      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every open, fresh or existing, after any creation or migration has finished.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Keeps the opened handle on the base class so later work through this database object
        // uses this connection.
        mDatabase = _db;
        // SQLite leaves foreign-key enforcement off per connection by default; without this line
        // the ON DELETE CASCADE clauses on pet_on_walk, point and backup_point would do nothing.
        _db.execSQL("PRAGMA foreign_keys = ON");
        // Sets up the change-tracking machinery on this connection before any callback can start
        // writing.
        internalInitInvalidationTracker(_db);
        // Callbacks run last, so they see foreign keys on and the invalidation tracker ready.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Before any migration runs, removes the library's full-text-search sync triggers so they
      // cannot fire during schema changes.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Rebuilds the expected shape of each table in memory, reads the real shape from the file,
      // and stops at the first table whose shape differs.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each Column takes the name, declared type, a not-null flag, its 1-based position in the
        // primary key (0 when not part of it), a default value (null here) and where the
        // definition came from; the map capacity matches the column count.
        final HashMap<String, TableInfo.Column> _columnsCurrentWalkTracker = new HashMap<String, TableInfo.Column>(2);
        // Not-null is false here because the CREATE statement declares walkTrackerId without NOT
        // NULL, and the comparison must agree with that text exactly.
        _columnsCurrentWalkTracker.put("walkTrackerId", new TableInfo.Column("walkTrackerId", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCurrentWalkTracker.put("walkId", new TableInfo.Column("walkId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // No foreign keys and no indexes are expected on this table, so both sets are empty and
        // any extra index found on disk makes the check fail.
        final HashSet<TableInfo.ForeignKey> _foreignKeysCurrentWalkTracker = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCurrentWalkTracker = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCurrentWalkTracker = new TableInfo("current_walk_tracker", _columnsCurrentWalkTracker, _foreignKeysCurrentWalkTracker, _indicesCurrentWalkTracker);
        // Reads columns, foreign keys and indexes straight from the SQLite schema of the open
        // file.
        final TableInfo _existingCurrentWalkTracker = TableInfo.read(_db, "current_walk_tracker");
        // A mismatch returns a failed result naming the table and entity class with both shapes
        // printed; for example a pet_on_walk lacking gpsMode would read eleven columns against
        // twelve expected and fail here.
        if (!_infoCurrentWalkTracker.equals(_existingCurrentWalkTracker)) {
          return new RoomOpenHelper.ValidationResult(false, "current_walk_tracker(com.jalveria.android.model.entity.CurrentWalkTracker).\n"
                  + " Expected:\n" + _infoCurrentWalkTracker + "\n"
                  + " Found:\n" + _existingCurrentWalkTracker);
        }
        // Note check: eight columns with noteId as primary key position 1 and one walkId index,
        // mirroring the CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsNote = new HashMap<String, TableInfo.Column>(8);
        _columnsNote.put("noteId", new TableInfo.Column("noteId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNote.put("body", new TableInfo.Column("body", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNote.put("walkId", new TableInfo.Column("walkId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNote.put("lat", new TableInfo.Column("lat", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNote.put("lng", new TableInfo.Column("lng", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNote.put("dateTime", new TableInfo.Column("dateTime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNote.put("saved", new TableInfo.Column("saved", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNote.put("deleted", new TableInfo.Column("deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNote = new HashSet<TableInfo.ForeignKey>(0);
        // Index takes the name, a unique flag (false here), the column list and a matching list of
        // sort orders; the name must equal the one in the CREATE INDEX statement.
        final HashSet<TableInfo.Index> _indicesNote = new HashSet<TableInfo.Index>(1);
        _indicesNote.add(new TableInfo.Index("index_note_walkId", false, Arrays.asList("walkId"), Arrays.asList("ASC")));
        final TableInfo _infoNote = new TableInfo("note", _columnsNote, _foreignKeysNote, _indicesNote);
        final TableInfo _existingNote = TableInfo.read(_db, "note");
        if (!_infoNote.equals(_existingNote)) {
          return new RoomOpenHelper.ValidationResult(false, "note(com.jalveria.android.model.entity.Note).\n"
                  + " Expected:\n" + _infoNote + "\n"
                  + " Found:\n" + _existingNote);
        }
        // Pee check, same seven-column shape as poo.
        final HashMap<String, TableInfo.Column> _columnsPee = new HashMap<String, TableInfo.Column>(7);
        _columnsPee.put("peeId", new TableInfo.Column("peeId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPee.put("walkId", new TableInfo.Column("walkId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPee.put("lat", new TableInfo.Column("lat", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPee.put("lng", new TableInfo.Column("lng", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPee.put("dateTime", new TableInfo.Column("dateTime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPee.put("saved", new TableInfo.Column("saved", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPee.put("deleted", new TableInfo.Column("deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPee = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPee = new HashSet<TableInfo.Index>(1);
        _indicesPee.add(new TableInfo.Index("index_pee_walkId", false, Arrays.asList("walkId"), Arrays.asList("ASC")));
        final TableInfo _infoPee = new TableInfo("pee", _columnsPee, _foreignKeysPee, _indicesPee);
        final TableInfo _existingPee = TableInfo.read(_db, "pee");
        if (!_infoPee.equals(_existingPee)) {
          return new RoomOpenHelper.ValidationResult(false, "pee(com.jalveria.android.model.entity.Pee).\n"
                  + " Expected:\n" + _infoPee + "\n"
                  + " Found:\n" + _existingPee);
        }
        // Pet check: only petId is required; every other column may hold null, matching the CREATE
        // statement.
        final HashMap<String, TableInfo.Column> _columnsPet = new HashMap<String, TableInfo.Column>(8);
        _columnsPet.put("petId", new TableInfo.Column("petId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPet.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPet.put("breed", new TableInfo.Column("breed", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPet.put("male", new TableInfo.Column("male", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPet.put("ownerName", new TableInfo.Column("ownerName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPet.put("address", new TableInfo.Column("address", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPet.put("checklist", new TableInfo.Column("checklist", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPet.put("pic", new TableInfo.Column("pic", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPet = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPet = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPet = new TableInfo("pet", _columnsPet, _foreignKeysPet, _indicesPet);
        final TableInfo _existingPet = TableInfo.read(_db, "pet");
        if (!_infoPet.equals(_existingPet)) {
          return new RoomOpenHelper.ValidationResult(false, "pet(com.jalveria.android.model.entity.Pet).\n"
                  + " Expected:\n" + _infoPet + "\n"
                  + " Found:\n" + _existingPet);
        }
        final HashMap<String, TableInfo.Column> _columnsPetNoteCrossRef = new HashMap<String, TableInfo.Column>(2);
        _columnsPetNoteCrossRef.put("noteId", new TableInfo.Column("noteId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // Position 2 marks petId as the second key column, following PRIMARY KEY(noteId, petId);
        // swapping positions would make validation fail even though the columns exist.
        _columnsPetNoteCrossRef.put("petId", new TableInfo.Column("petId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPetNoteCrossRef = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPetNoteCrossRef = new HashSet<TableInfo.Index>(1);
        _indicesPetNoteCrossRef.add(new TableInfo.Index("index_pet_note_cross_ref_petId", false, Arrays.asList("petId"), Arrays.asList("ASC")));
        final TableInfo _infoPetNoteCrossRef = new TableInfo("pet_note_cross_ref", _columnsPetNoteCrossRef, _foreignKeysPetNoteCrossRef, _indicesPetNoteCrossRef);
        final TableInfo _existingPetNoteCrossRef = TableInfo.read(_db, "pet_note_cross_ref");
        if (!_infoPetNoteCrossRef.equals(_existingPetNoteCrossRef)) {
          return new RoomOpenHelper.ValidationResult(false, "pet_note_cross_ref(com.jalveria.android.model.PetNoteCrossRef).\n"
                  + " Expected:\n" + _infoPetNoteCrossRef + "\n"
                  + " Found:\n" + _existingPetNoteCrossRef);
        }
        // Pet-on-walk check: petId is key position 1 and walkId position 2, matching PRIMARY
        // KEY(petId, walkId).
        final HashMap<String, TableInfo.Column> _columnsPetOnWalk = new HashMap<String, TableInfo.Column>(12);
        _columnsPetOnWalk.put("petId", new TableInfo.Column("petId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPetOnWalk.put("walkId", new TableInfo.Column("walkId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPetOnWalk.put("startDateTime", new TableInfo.Column("startDateTime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPetOnWalk.put("endDateTime", new TableInfo.Column("endDateTime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPetOnWalk.put("checklist", new TableInfo.Column("checklist", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPetOnWalk.put("startSynced", new TableInfo.Column("startSynced", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPetOnWalk.put("endSynced", new TableInfo.Column("endSynced", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPetOnWalk.put("checklistLastUpdated", new TableInfo.Column("checklistLastUpdated", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPetOnWalk.put("checklistLastSyncd", new TableInfo.Column("checklistLastSyncd", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPetOnWalk.put("serviceTypeId", new TableInfo.Column("serviceTypeId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPetOnWalk.put("appointmentId", new TableInfo.Column("appointmentId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPetOnWalk.put("gpsMode", new TableInfo.Column("gpsMode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPetOnWalk = new HashSet<TableInfo.ForeignKey>(1);
        // ForeignKey takes the referenced table, the ON DELETE action, the ON UPDATE action, then
        // the local and referenced column lists; CASCADE and NO ACTION here must match the text of
        // the CREATE statement.
        _foreignKeysPetOnWalk.add(new TableInfo.ForeignKey("walk", "CASCADE", "NO ACTION", Arrays.asList("walkId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesPetOnWalk = new HashSet<TableInfo.Index>(2);
        // Both indexes must be present on disk; a missing or renamed one fails the comparison.
        _indicesPetOnWalk.add(new TableInfo.Index("index_pet_on_walk_walkId", false, Arrays.asList("walkId"), Arrays.asList("ASC")));
        _indicesPetOnWalk.add(new TableInfo.Index("index_pet_on_walk_petId", false, Arrays.asList("petId"), Arrays.asList("ASC")));
        final TableInfo _infoPetOnWalk = new TableInfo("pet_on_walk", _columnsPetOnWalk, _foreignKeysPetOnWalk, _indicesPetOnWalk);
        final TableInfo _existingPetOnWalk = TableInfo.read(_db, "pet_on_walk");
        if (!_infoPetOnWalk.equals(_existingPetOnWalk)) {
          return new RoomOpenHelper.ValidationResult(false, "pet_on_walk(com.jalveria.android.model.entity.PetOnWalk).\n"
                  + " Expected:\n" + _infoPetOnWalk + "\n"
                  + " Found:\n" + _existingPetOnWalk);
        }
        // Pee link check: same two-column composite key and petId index pattern as the note link.
        final HashMap<String, TableInfo.Column> _columnsPetPeeCrossRef = new HashMap<String, TableInfo.Column>(2);
        _columnsPetPeeCrossRef.put("peeId", new TableInfo.Column("peeId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPetPeeCrossRef.put("petId", new TableInfo.Column("petId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPetPeeCrossRef = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPetPeeCrossRef = new HashSet<TableInfo.Index>(1);
        _indicesPetPeeCrossRef.add(new TableInfo.Index("index_pet_pee_cross_ref_petId", false, Arrays.asList("petId"), Arrays.asList("ASC")));
        final TableInfo _infoPetPeeCrossRef = new TableInfo("pet_pee_cross_ref", _columnsPetPeeCrossRef, _foreignKeysPetPeeCrossRef, _indicesPetPeeCrossRef);
        final TableInfo _existingPetPeeCrossRef = TableInfo.read(_db, "pet_pee_cross_ref");
        if (!_infoPetPeeCrossRef.equals(_existingPetPeeCrossRef)) {
          return new RoomOpenHelper.ValidationResult(false, "pet_pee_cross_ref(com.jalveria.android.model.PetPeeCrossRef).\n"
                  + " Expected:\n" + _infoPetPeeCrossRef + "\n"
                  + " Found:\n" + _existingPetPeeCrossRef);
        }
        // Photo link check keyed by guid and petId.
        final HashMap<String, TableInfo.Column> _columnsPetPhotoCrossRef = new HashMap<String, TableInfo.Column>(2);
        _columnsPetPhotoCrossRef.put("guid", new TableInfo.Column("guid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPetPhotoCrossRef.put("petId", new TableInfo.Column("petId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPetPhotoCrossRef = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPetPhotoCrossRef = new HashSet<TableInfo.Index>(1);
        _indicesPetPhotoCrossRef.add(new TableInfo.Index("index_pet_photo_cross_ref_petId", false, Arrays.asList("petId"), Arrays.asList("ASC")));
        final TableInfo _infoPetPhotoCrossRef = new TableInfo("pet_photo_cross_ref", _columnsPetPhotoCrossRef, _foreignKeysPetPhotoCrossRef, _indicesPetPhotoCrossRef);
        final TableInfo _existingPetPhotoCrossRef = TableInfo.read(_db, "pet_photo_cross_ref");
        if (!_infoPetPhotoCrossRef.equals(_existingPetPhotoCrossRef)) {
          return new RoomOpenHelper.ValidationResult(false, "pet_photo_cross_ref(com.jalveria.android.model.PetPhotoCrossRef).\n"
                  + " Expected:\n" + _infoPetPhotoCrossRef + "\n"
                  + " Found:\n" + _existingPetPhotoCrossRef);
        }
        // Video link check keyed by guid and petId.
        final HashMap<String, TableInfo.Column> _columnsPetVideoCrossRef = new HashMap<String, TableInfo.Column>(2);
        _columnsPetVideoCrossRef.put("guid", new TableInfo.Column("guid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPetVideoCrossRef.put("petId", new TableInfo.Column("petId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPetVideoCrossRef = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPetVideoCrossRef = new HashSet<TableInfo.Index>(1);
        _indicesPetVideoCrossRef.add(new TableInfo.Index("index_pet_video_cross_ref_petId", false, Arrays.asList("petId"), Arrays.asList("ASC")));
        final TableInfo _infoPetVideoCrossRef = new TableInfo("pet_video_cross_ref", _columnsPetVideoCrossRef, _foreignKeysPetVideoCrossRef, _indicesPetVideoCrossRef);
        final TableInfo _existingPetVideoCrossRef = TableInfo.read(_db, "pet_video_cross_ref");
        if (!_infoPetVideoCrossRef.equals(_existingPetVideoCrossRef)) {
          return new RoomOpenHelper.ValidationResult(false, "pet_video_cross_ref(com.jalveria.android.model.PetVideoCrossRef).\n"
                  + " Expected:\n" + _infoPetVideoCrossRef + "\n"
                  + " Found:\n" + _existingPetVideoCrossRef);
        }
        // Poo link check keyed by pooId and petId.
        final HashMap<String, TableInfo.Column> _columnsPetPooCrossRef = new HashMap<String, TableInfo.Column>(2);
        _columnsPetPooCrossRef.put("pooId", new TableInfo.Column("pooId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPetPooCrossRef.put("petId", new TableInfo.Column("petId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPetPooCrossRef = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPetPooCrossRef = new HashSet<TableInfo.Index>(1);
        _indicesPetPooCrossRef.add(new TableInfo.Index("index_pet_poo_cross_ref_petId", false, Arrays.asList("petId"), Arrays.asList("ASC")));
        final TableInfo _infoPetPooCrossRef = new TableInfo("pet_poo_cross_ref", _columnsPetPooCrossRef, _foreignKeysPetPooCrossRef, _indicesPetPooCrossRef);
        final TableInfo _existingPetPooCrossRef = TableInfo.read(_db, "pet_poo_cross_ref");
        if (!_infoPetPooCrossRef.equals(_existingPetPooCrossRef)) {
          return new RoomOpenHelper.ValidationResult(false, "pet_poo_cross_ref(com.jalveria.android.model.PetPooCrossRef).\n"
                  + " Expected:\n" + _infoPetPooCrossRef + "\n"
                  + " Found:\n" + _existingPetPooCrossRef);
        }
        // Photo check with thirteen columns, hence the capacity of 13.
        final HashMap<String, TableInfo.Column> _columnsPhoto = new HashMap<String, TableInfo.Column>(13);
        _columnsPhoto.put("guid", new TableInfo.Column("guid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhoto.put("photoPath", new TableInfo.Column("photoPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhoto.put("exifDate", new TableInfo.Column("exifDate", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhoto.put("exifLat", new TableInfo.Column("exifLat", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhoto.put("exifLng", new TableInfo.Column("exifLng", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhoto.put("imageSource", new TableInfo.Column("imageSource", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhoto.put("localThumbnailPath", new TableInfo.Column("localThumbnailPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhoto.put("walkId", new TableInfo.Column("walkId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhoto.put("lat", new TableInfo.Column("lat", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhoto.put("lng", new TableInfo.Column("lng", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhoto.put("dateTime", new TableInfo.Column("dateTime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhoto.put("saved", new TableInfo.Column("saved", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhoto.put("deleted", new TableInfo.Column("deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPhoto = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPhoto = new HashSet<TableInfo.Index>(1);
        _indicesPhoto.add(new TableInfo.Index("index_photo_walkId", false, Arrays.asList("walkId"), Arrays.asList("ASC")));
        final TableInfo _infoPhoto = new TableInfo("photo", _columnsPhoto, _foreignKeysPhoto, _indicesPhoto);
        final TableInfo _existingPhoto = TableInfo.read(_db, "photo");
        if (!_infoPhoto.equals(_existingPhoto)) {
          return new RoomOpenHelper.ValidationResult(false, "photo(com.jalveria.android.model.entity.Photo).\n"
                  + " Expected:\n" + _infoPhoto + "\n"
                  + " Found:\n" + _existingPhoto);
        }
        // Video check with twenty columns, hence the capacity of 20.
        final HashMap<String, TableInfo.Column> _columnsVideo = new HashMap<String, TableInfo.Column>(20);
        _columnsVideo.put("guid", new TableInfo.Column("guid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideo.put("originalLocalPath", new TableInfo.Column("originalLocalPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideo.put("transcodedLocalPath", new TableInfo.Column("transcodedLocalPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideo.put("exifDate", new TableInfo.Column("exifDate", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideo.put("exifLat", new TableInfo.Column("exifLat", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideo.put("exifLng", new TableInfo.Column("exifLng", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideo.put("date", new TableInfo.Column("date", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideo.put("fileSize", new TableInfo.Column("fileSize", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideo.put("width", new TableInfo.Column("width", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideo.put("height", new TableInfo.Column("height", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideo.put("localThumbnailPath", new TableInfo.Column("localThumbnailPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideo.put("s3Path", new TableInfo.Column("s3Path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideo.put("videoSource", new TableInfo.Column("videoSource", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideo.put("failed", new TableInfo.Column("failed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideo.put("walkId", new TableInfo.Column("walkId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideo.put("lat", new TableInfo.Column("lat", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideo.put("lng", new TableInfo.Column("lng", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideo.put("dateTime", new TableInfo.Column("dateTime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideo.put("saved", new TableInfo.Column("saved", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideo.put("deleted", new TableInfo.Column("deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVideo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVideo = new HashSet<TableInfo.Index>(1);
        _indicesVideo.add(new TableInfo.Index("index_video_walkId", false, Arrays.asList("walkId"), Arrays.asList("ASC")));
        final TableInfo _infoVideo = new TableInfo("video", _columnsVideo, _foreignKeysVideo, _indicesVideo);
        final TableInfo _existingVideo = TableInfo.read(_db, "video");
        if (!_infoVideo.equals(_existingVideo)) {
          return new RoomOpenHelper.ValidationResult(false, "video(com.jalveria.android.model.entity.Video).\n"
                  + " Expected:\n" + _infoVideo + "\n"
                  + " Found:\n" + _existingVideo);
        }
        // Point check: id is the sole key column at position 1 and walkId carries the cascading
        // foreign key to walk.
        final HashMap<String, TableInfo.Column> _columnsPoint = new HashMap<String, TableInfo.Column>(7);
        _columnsPoint.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPoint.put("walkId", new TableInfo.Column("walkId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPoint.put("lat", new TableInfo.Column("lat", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPoint.put("lng", new TableInfo.Column("lng", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPoint.put("osDateTime", new TableInfo.Column("osDateTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPoint.put("gpsDateTime", new TableInfo.Column("gpsDateTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPoint.put("saved", new TableInfo.Column("saved", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The expected foreign-key set holds one entry; the file must carry exactly that reference
        // to walk(id).
        final HashSet<TableInfo.ForeignKey> _foreignKeysPoint = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysPoint.add(new TableInfo.ForeignKey("walk", "CASCADE", "NO ACTION", Arrays.asList("walkId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesPoint = new HashSet<TableInfo.Index>(1);
        _indicesPoint.add(new TableInfo.Index("index_point_walkId", false, Arrays.asList("walkId"), Arrays.asList("ASC")));
        final TableInfo _infoPoint = new TableInfo("point", _columnsPoint, _foreignKeysPoint, _indicesPoint);
        final TableInfo _existingPoint = TableInfo.read(_db, "point");
        if (!_infoPoint.equals(_existingPoint)) {
          return new RoomOpenHelper.ValidationResult(false, "point(com.jalveria.android.model.entity.Point).\n"
                  + " Expected:\n" + _infoPoint + "\n"
                  + " Found:\n" + _existingPoint);
        }
        // Backup point check: six columns, one fewer than point because saved is absent.
        final HashMap<String, TableInfo.Column> _columnsBackupPoint = new HashMap<String, TableInfo.Column>(6);
        _columnsBackupPoint.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBackupPoint.put("walkId", new TableInfo.Column("walkId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBackupPoint.put("lat", new TableInfo.Column("lat", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBackupPoint.put("lng", new TableInfo.Column("lng", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBackupPoint.put("osDateTime", new TableInfo.Column("osDateTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBackupPoint.put("gpsDateTime", new TableInfo.Column("gpsDateTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBackupPoint = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysBackupPoint.add(new TableInfo.ForeignKey("walk", "CASCADE", "NO ACTION", Arrays.asList("walkId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesBackupPoint = new HashSet<TableInfo.Index>(1);
        _indicesBackupPoint.add(new TableInfo.Index("index_backup_point_walkId", false, Arrays.asList("walkId"), Arrays.asList("ASC")));
        final TableInfo _infoBackupPoint = new TableInfo("backup_point", _columnsBackupPoint, _foreignKeysBackupPoint, _indicesBackupPoint);
        final TableInfo _existingBackupPoint = TableInfo.read(_db, "backup_point");
        if (!_infoBackupPoint.equals(_existingBackupPoint)) {
          return new RoomOpenHelper.ValidationResult(false, "backup_point(com.jalveria.android.model.entity.BackupPoint).\n"
                  + " Expected:\n" + _infoBackupPoint + "\n"
                  + " Found:\n" + _existingBackupPoint);
        }
        // Poo check, same shape as pee.
        final HashMap<String, TableInfo.Column> _columnsPoo = new HashMap<String, TableInfo.Column>(7);
        _columnsPoo.put("pooId", new TableInfo.Column("pooId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPoo.put("walkId", new TableInfo.Column("walkId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPoo.put("lat", new TableInfo.Column("lat", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPoo.put("lng", new TableInfo.Column("lng", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPoo.put("dateTime", new TableInfo.Column("dateTime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPoo.put("saved", new TableInfo.Column("saved", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPoo.put("deleted", new TableInfo.Column("deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPoo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPoo = new HashSet<TableInfo.Index>(1);
        _indicesPoo.add(new TableInfo.Index("index_poo_walkId", false, Arrays.asList("walkId"), Arrays.asList("ASC")));
        final TableInfo _infoPoo = new TableInfo("poo", _columnsPoo, _foreignKeysPoo, _indicesPoo);
        final TableInfo _existingPoo = TableInfo.read(_db, "poo");
        if (!_infoPoo.equals(_existingPoo)) {
          return new RoomOpenHelper.ValidationResult(false, "poo(com.jalveria.android.model.entity.Poo).\n"
                  + " Expected:\n" + _infoPoo + "\n"
                  + " Found:\n" + _existingPoo);
        }
        // Walk check, last of the sixteen: nine columns, no foreign keys and no indexes.
        final HashMap<String, TableInfo.Column> _columnsWalk = new HashMap<String, TableInfo.Column>(9);
        _columnsWalk.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWalk.put("remoteId", new TableInfo.Column("remoteId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWalk.put("startDateTime", new TableInfo.Column("startDateTime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWalk.put("endDateTime", new TableInfo.Column("endDateTime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWalk.put("distance", new TableInfo.Column("distance", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWalk.put("checkInMode", new TableInfo.Column("checkInMode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWalk.put("cancelled", new TableInfo.Column("cancelled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWalk.put("localSyncComplete", new TableInfo.Column("localSyncComplete", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWalk.put("remoteSyncComplete", new TableInfo.Column("remoteSyncComplete", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWalk = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWalk = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWalk = new TableInfo("walk", _columnsWalk, _foreignKeysWalk, _indicesWalk);
        final TableInfo _existingWalk = TableInfo.read(_db, "walk");
        if (!_infoWalk.equals(_existingWalk)) {
          return new RoomOpenHelper.ValidationResult(false, "walk(com.jalveria.android.model.entity.Walk).\n"
                  + " Expected:\n" + _infoWalk + "\n"
                  + " Found:\n" + _existingWalk);
        }
        // Reached only when every table matched, so the open can proceed.
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      // Nothing to do after migrations; the FTS triggers dropped before migrating are not
      // recreated here.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "7191585359b9995169e91637fbba8948", "016de055c066f455185b612bba4be8b1");
    // The helper configuration carries the app context, the file name from the database
    // configuration and the callback above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    // The factory in the configuration builds the real helper, so the SQLite implementation can be
    // swapped without changing this class.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Tells the change tracker which tables exist so queries on them can be notified when rows
  // change.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty: this schema has no FTS shadow tables and no views built on other
    // tables.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The names must match the CREATE statements exactly; a table left out here would never signal
    // changes to observers.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "current_walk_tracker","note","pee","pet","pet_note_cross_ref","pet_on_walk","pet_pee_cross_ref","pet_photo_cross_ref","pet_video_cross_ref","pet_poo_cross_ref","photo","video","point","backup_point","poo","walk");
  }

  // Deletes every row from every table inside one transaction, then compacts the file when it is
  // not inside an outer transaction.
  @Override
  public void clearAllTables() {
    // Checks the calling thread is not the main thread, since the deletes and VACUUM block.
    super.assertNotMainThread();
    // Gets a writable handle, opening or creating the file if needed.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Goes through the base class so its transaction bookkeeping stays in step with the raw
      // handle.
      super.beginTransaction();
      // Postpones foreign-key checks until commit, so the delete order does not matter; by then
      // every child row referencing walk is gone, so no violation is left.
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      _db.execSQL("DELETE FROM `current_walk_tracker`");
      _db.execSQL("DELETE FROM `note`");
      _db.execSQL("DELETE FROM `pee`");
      _db.execSQL("DELETE FROM `pet`");
      _db.execSQL("DELETE FROM `pet_note_cross_ref`");
      _db.execSQL("DELETE FROM `pet_on_walk`");
      _db.execSQL("DELETE FROM `pet_pee_cross_ref`");
      _db.execSQL("DELETE FROM `pet_photo_cross_ref`");
      _db.execSQL("DELETE FROM `pet_video_cross_ref`");
      _db.execSQL("DELETE FROM `pet_poo_cross_ref`");
      _db.execSQL("DELETE FROM `photo`");
      _db.execSQL("DELETE FROM `video`");
      _db.execSQL("DELETE FROM `point`");
      _db.execSQL("DELETE FROM `backup_point`");
      _db.execSQL("DELETE FROM `poo`");
      // walk goes last; its cascades find no pet_on_walk, point or backup_point rows left to
      // remove.
      _db.execSQL("DELETE FROM `walk`");
      // Without this mark, endTransaction rolls back every DELETE above.
      super.setTransactionSuccessful();
    } finally {
      // Runs even if a DELETE threw, so the transaction is always ended.
      super.endTransaction();
      // Forces a full write-ahead-log checkpoint so the deleted rows are written back into the
      // main file before compacting.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it runs only when this call was not nested
      // in an outer one.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Maps each DAO interface to the type converter classes its implementation declares, so the base
  // class can check that all of them were supplied.
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(PetDao.class, PetDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(WalkDao.class, WalkDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PhotoDao.class, PhotoDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(VideoDao.class, VideoDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // Returns a new empty set: no automatic migration specs are needed for this schema.
  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    return new HashSet<Class<? extends AutoMigrationSpec>>();
  }

  // Returns a new empty list, so this class contributes no automatic migrations; any upgrade steps
  // must come from the configuration.
  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    return new ArrayList<Migration>();
  }

  // Double-checked lazy creation: the unlocked read serves the common case, and the locked recheck
  // ensures only one PetDao_Impl is built.
  @Override
  public PetDao dogDao() {
    // Fast path without locking once the field has been set; relies on the field being volatile.
    if (_petDao != null) {
      return _petDao;
    } else {
      // Locks on this database instance, the same monitor the other three getters use.
      synchronized(this) {
        // Rechecks inside the lock: if two threads both saw null, the second one finds the first
        // one's instance here and returns it instead of building another.
        if(_petDao == null) {
          _petDao = new PetDao_Impl(this);
        }
        return _petDao;
      }
    }
  }

  // Same double-checked pattern as dogDao, building WalkDao_Impl once.
  @Override
  public WalkDao walkDao() {
    if (_walkDao != null) {
      return _walkDao;
    } else {
      synchronized(this) {
        if(_walkDao == null) {
          _walkDao = new WalkDao_Impl(this);
        }
        return _walkDao;
      }
    }
  }

  // Same double-checked pattern, building PhotoDao_Impl once.
  @Override
  public PhotoDao photoDao() {
    if (_photoDao != null) {
      return _photoDao;
    } else {
      synchronized(this) {
        if(_photoDao == null) {
          _photoDao = new PhotoDao_Impl(this);
        }
        return _photoDao;
      }
    }
  }

  // Same double-checked pattern, building VideoDao_Impl once; all four DAOs share this database
  // and its connection.
  @Override
  public VideoDao videoDao() {
    if (_videoDao != null) {
      return _videoDao;
    } else {
      synchronized(this) {
        if(_videoDao == null) {
          _videoDao = new VideoDao_Impl(this);
        }
        return _videoDao;
      }
    }
  }
}
