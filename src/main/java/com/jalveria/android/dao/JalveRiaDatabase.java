/*
 * Builds and hands out one shared Room database, registers migration steps that chain schema
 * versions 1, 4, 5, 6 and 7, and owns a fixed pool of four threads for writes. getDatabase creates
 * the instance lazily under double-checked locking and attaches a creation callback. That callback
 * runs on the write pool, reaches the walk DAO through the static instance field, seeds an empty
 * database and then tries to import data from earlier storage. Callers should go through
 * getDatabase so the migrations and callback are always attached.
 */
package com.jalveria.android.dao;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.jalveria.android.JalveRiaApplication;
import com.jalveria.android.model.entity.Walk;
import com.jalveria.android.util.DbMigrationUtil;
import com.jalveria.android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * This is the main database object for the Doggy Logs application.
 * It is a singleton with a single main instance for all interactions
 * with the data.
 */
public abstract class JalveRiaDatabase extends RoomDatabase {

    /**
     * Room stores the database under this file name, so changing it would open a new, empty file
     * instead of the existing data.
     */
    public static final String DATABASE_NAME = "jalveria.db";
    private static final String TAG = "JalveRiaDatabase";

    // This is a singleton
    private static volatile JalveRiaDatabase sDatabaseInstance;

    /**
     * Use this method to get the DatabaseInstance.
     *
     * @param context Application Context
     * @return The database instance
     */
    public static JalveRiaDatabase getDatabase(final Context context) {
        // The unlocked check skips synchronization once the instance exists; the field is volatile
        // so a reference published by one thread is seen fully built by others.
        if (sDatabaseInstance == null) {
            synchronized (JalveRiaDatabase.class) {
                // Checked again inside the lock so two threads that both passed the first check
                // cannot each build an instance.
                if (sDatabaseInstance == null) {
                    // The application context is used so the long-lived singleton does not hold on
                    // to whichever Activity or Service called first. The query callback is an
                    // empty lambda running on its own single-thread executor.
                    sDatabaseInstance = Room.databaseBuilder(context.getApplicationContext(),
                            JalveRiaDatabase.class,
                            DATABASE_NAME)
                            .addMigrations(MIGRATION_1_4, MIGRATION_4_5, MIGRATION_5_6, MIGRATION_6_7)
                            .addCallback(sRoomDatabaseCallback)
                            .setQueryCallback((s,list)->{}, Executors.newSingleThreadExecutor())
                                    .build();
                }
            }
        }
        return sDatabaseInstance;
    }

    /**
     * Migrations for database transitions
     */
    static final Migration MIGRATION_1_4 = new Migration(1, 4) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // IF NOT EXISTS lets these statements succeed even when the video tables or indexes
            // are already present.
            database.execSQL("CREATE TABLE IF NOT EXISTS `video` (`guid` TEXT NOT NULL, `originalLocalPath` TEXT, `transcodedLocalPath` TEXT, `exifDate` INTEGER, `exifLat` REAL NOT NULL, `exifLng` REAL NOT NULL, `date` INTEGER, `fileSize` INTEGER NOT NULL, `width` INTEGER, `height` INTEGER, `s3Path` TEXT, `videoSource` TEXT, `failed` INTEGER NOT NULL, `walkId` TEXT NOT NULL, `lat` REAL NOT NULL, `lng` REAL NOT NULL, `dateTime` INTEGER, `saved` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, PRIMARY KEY(`guid`))");
            database.execSQL("CREATE INDEX IF NOT EXISTS `index_video_walkId` ON `video` (`walkId`)");
            database.execSQL("CREATE TABLE IF NOT EXISTS `pet_video_cross_ref` (`guid` TEXT NOT NULL, `petId` INTEGER NOT NULL, PRIMARY KEY(`guid`, `petId`))");
            database.execSQL("CREATE INDEX IF NOT EXISTS `index_pet_video_cross_ref_petId` ON `pet_video_cross_ref` (`petId`)");

            // SQLite only allows adding a NOT NULL column when it has a default, so existing rows
            // in each of these four tables get deleted = 0.
            database.execSQL("ALTER TABLE `poo` ADD COLUMN `deleted` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `pee` ADD COLUMN `deleted` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `photo` ADD COLUMN `deleted` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `note` ADD COLUMN `deleted` INTEGER NOT NULL DEFAULT 0");
        }
    };

    static final Migration MIGRATION_4_5 = new Migration(4, 5) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // The thumbnail path columns are nullable, so existing video and photo rows simply get
            // NULL.
            database.execSQL("ALTER TABLE `video` ADD COLUMN `localThumbnailPath` TEXT");
            database.execSQL("ALTER TABLE `photo` ADD COLUMN `localThumbnailPath` TEXT");
        }
    };

    static final Migration MIGRATION_5_6 = new Migration(5, 6) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Existing walks are marked not cancelled (0).
            database.execSQL("ALTER TABLE `walk` ADD COLUMN `cancelled` INTEGER NOT NULL DEFAULT 0");
        }
    };

    static final Migration MIGRATION_6_7 = new Migration(6, 7) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // All three new columns are nullable, so existing pet_on_walk rows get NULL in each.
            database.execSQL("ALTER TABLE `pet_on_walk` ADD COLUMN `serviceTypeId` INTEGER");
            database.execSQL("ALTER TABLE `pet_on_walk` ADD COLUMN `appointmentId` INTEGER");
            database.execSQL("ALTER TABLE `pet_on_walk` ADD COLUMN `gpsMode` TEXT");
        }
    };

    private static final int NUMBER_OF_THREADS = 4;
    /**
     * Public so callers can queue writes on the same four threads that the creation callback below
     * uses.
     */
    public static final ExecutorService databaseWriteExecutor =
            Executors.newFixedThreadPool(NUMBER_OF_THREADS);

    // Obligatory DAO access methods
    public abstract WalkDao walkDao();
    public abstract PetDao dogDao();
    public abstract PhotoDao photoDao();
    public abstract VideoDao videoDao();

    // Initializes a freshly created database and migrates data from earlier storage if needed.
    private static RoomDatabase.Callback sRoomDatabaseCallback = new RoomDatabase.Callback(){
        @Override
        public void onCreate (SupportSQLiteDatabase db){
            super.onCreate(db);
            // The work is handed to the write pool instead of running inside onCreate, and it
            // reaches the DAO through sDatabaseInstance rather than through db.
            databaseWriteExecutor.execute(() -> {
                WalkDao dao = sDatabaseInstance.walkDao();

                // Determine if the database is already populated.
                Walk currentWalk = dao.getCurrentWalk();
                // A null current walk is taken to mean the database is empty; any existing walk
                // skips seeding and the import and only logs an error.
                if (currentWalk == null) {
                    // We only do this if the DB is empty
                    Log.d(TAG, "Initializing Doggy Logs database for the first time.");
                    dao.initializeDatabase();

                    // Migrate data from a previous database if necessary; failures are ignored.
                    try {
                        // Any exception from the import is caught and logged, so the seeding
                        // already done on the line above stays in place.
                        DbMigrationUtil.getInstance(JalveRiaApplication.getInstance()).performDbMigrationIfNecessary();
                    } catch (Exception e){
                        Log.e(TAG, "Caught exception while performing db migration.  Ignoring.  This may result in locally lost walk information from previous, completed walks.", e);
                    }

                } else {
                    // The database already has some walks
                    Log.e(TAG, "DB: Doggy Logs Database is already populated (unexpected).  Current Walk: "
                            + currentWalk.id);
                }
            });
        }

    };

}
