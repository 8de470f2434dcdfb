/*
 * Moves walks from the legacy walk store into the repository once and records completion in
 * UserDataStore. performDbMigrationIfNecessary loads finished and unfinished legacy walks,
 * converts up to 30 of the newest finished ones through importFinishedWalk, then clears the legacy
 * store and sets the completion flag. Each legacy walk becomes a Walk plus points, pets on the
 * walk, and photos, pees, poos and notes paired with their pet ids. Nothing for a walk reaches
 * WalkRepository until all of its conversions have finished. Import failures are logged and
 * skipped at the level of a field, an item or a whole walk.
 */
package com.jalveria.android.util;

import android.app.Application;

import com.annimon.stream.Stream;
import com.jalveria.android.datastore.UserDataStore;
import com.jalveria.android.datastore.legacy.WalkDataStore;
import com.jalveria.android.model.DLDogOnWalk;
import com.jalveria.android.model.DLLatLng;
import com.jalveria.android.model.DLNote;
import com.jalveria.android.model.DLPee;
import com.jalveria.android.model.DLPhoto;
import com.jalveria.android.model.DLPoo;
import com.jalveria.android.model.DLTaggableItem;
import com.jalveria.android.model.DLWalk;
import com.jalveria.android.model.Taggable;
import com.jalveria.android.model.entity.Note;
import com.jalveria.android.model.entity.Pee;
import com.jalveria.android.model.entity.PetOnWalk;
import com.jalveria.android.model.entity.Photo;
import com.jalveria.android.model.entity.Point;
import com.jalveria.android.model.entity.Poo;
import com.jalveria.android.model.entity.Walk;
import com.jalveria.android.repository.WalkRepository;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DbMigrationUtil {

    private static String TAG = "DbMigrationUtil";

    /**
     * A one-thread pool runs tasks given to it strictly one at a time, in submission order.
     */
    public static final ExecutorService databaseMigrationExecutor =
            Executors.newFixedThreadPool(1);

    private static DbMigrationUtil mInstance;
    private Application mApplication;
    private WalkRepository mWalkRepository;

    /**
     * Double-checked creation of the shared instance. The constructor stays public and builds its
     * own WalkRepository.
     */
    public static DbMigrationUtil getInstance(Application application) {
        if (mInstance == null) {
            synchronized (DbMigrationUtil.class) {
                if (mInstance == null) {
                    mInstance = new DbMigrationUtil(application);
                }
            }
        }
        return mInstance;
    }

    public DbMigrationUtil(Application application) {
        mApplication = application;
        mWalkRepository = new WalkRepository(application);
    }

    public void performDbMigrationIfNecessary() {
        // Runs only while the completion flag is unset and the repository's current walk is not
        // started. Otherwise the call does nothing, and a later call checks again.
        if (!isDbMigrationComplete() && !mWalkRepository.getCurrentWalk().isStarted()) {
            Log.d(TAG, "Beginning Database Migration...");

            List<DLWalk> finishedWalks = WalkDataStore.loadFinishedWalks(mApplication);
            List<DLWalk> unfinishedWalks = WalkDataStore.loadUnfinishedWalks(mApplication);

            Log.d(TAG, "Found " + finishedWalks.size() + " finished walks");
            Log.d(TAG, "Found " + unfinishedWalks.size() + " unfinishedWalks walks");

            // Unfinished walks are counted but never imported. Together with the finished ones,
            // they only decide whether the import block runs.
            if (finishedWalks.size() > 0 || unfinishedWalks.size() > 0) {

                try {
                    // Import the most recent 30 walks.
                    importFinishedWalks(finishedWalks);

                } catch (Exception e) {
                    Log.e(
                            TAG,
                            "Exception caught during importFinishedWalks. " +
                                    "Ignoring.  This may result in locally lost walk information " +
                                    "from previous, completed walks.");
                }
                // Reached whether or not the import threw. Because the flag below is then set, a
                // failed import is not retried on a later call.
                WalkDataStore.clearAllWalks(mApplication);

                Log.d(TAG, "Import complete!");
            } else {
                Log.d(TAG, "No legacy walks found.  Migration not required.");
            }

            // Set in both branches, so every later call skips the migration.
            UserDataStore.setDbImportComplete(true, mApplication);
        }
    }

    private void importFinishedWalks(List<DLWalk> finishedWalks) {
        // Sorting on the negated local walk number puts the highest numbers first. With 45 walks
        // numbered 1 to 45, walks 45 down to 16 are imported.
        List<DLWalk> sortedFinishedWalks = Stream.of(finishedWalks)
                .sortBy(w -> -w.getLocalWalkNumber())
                .toList();

        final int maxImported = 30;
        int importCount = Math.min(sortedFinishedWalks.size(), maxImported);
        for (int i = 0; i < importCount; i++) {
            DLWalk legacyWalk = sortedFinishedWalks.get(i);
            // Import and delete are caught separately, so a walk is removed from the legacy store
            // even when its import failed.
            try {
                importFinishedWalk(legacyWalk);
            } catch (Exception e) {
                Log.e(TAG, "Failed to import walk", e);
            }
            try {
                WalkDataStore.deleteFinishedWalk(mApplication, legacyWalk);
            } catch (Exception e) {
                Log.e(TAG, "Failed to delete walk", e);
            }
        }
    }

    private void importFinishedWalk(DLWalk legacyWalk) {

        Log.d(TAG, "Importing walk " + legacyWalk.getFileName());

        Walk newWalk = new Walk();
        UUID walkId;
        // An unreadable or missing unique id is replaced by a random UUID rather than skipping the
        // walk.
        try {
            walkId = UUID.fromString(legacyWalk.getUniqueID());
        } catch (Exception e) {
            Log.w(TAG, "Couldn't parse getUniqueID.", e);
            walkId = null;
        }

        if (walkId == null) {
            walkId = UUID.randomUUID();
        }
        newWalk.id = walkId;

        // Remote id, start time and end time are required. An exception in any of them returns
        // before anything is written for this walk.
        try {
            newWalk.remoteId = new Long(legacyWalk.getId());
        } catch (Exception e) {
            Log.e(TAG, "Couldn't parse remoteId.  Skipping this walk!", e);
            return;
        }

        try {
            newWalk.startDateTime = new Date(legacyWalk.getStartTimeMills());
        } catch (Exception e) {
            Log.e(TAG, "Couldn't parse startDateTime.  Skipping this walk!", e);
            return;
        }

        try {
            // convertStrToDate returns null instead of throwing on text it cannot parse, so such a
            // walk is kept with a null end time.
            newWalk.endDateTime = DateFormatter.convertStrToDate(legacyWalk.getEndDateTime());
        } catch (Exception e) {
            Log.e(TAG, "Couldn't parse endDateTime.  Skipping this walk!", e);
            return;
        }

        newWalk.distance = legacyWalk.getDistance();
        newWalk.checkInMode = legacyWalk.isCheckInMode();


        newWalk.localSyncComplete = true;
        newWalk.remoteSyncComplete = true;

        // Only points and photos can be dropped by their converters. The pee, poo, note and
        // pet-on-walk converters always return an object.
        List<Point> importedPoints = new ArrayList<>();
        for (DLLatLng legacyPoint : legacyWalk.updatedPositions) {
            Point importedPoint = legacyPointToDbPoint(legacyPoint, newWalk);
            if (importedPoint != null) {
                importedPoints.add(importedPoint);
            }
        }

        List<PhotoImport> importedPhotos = new ArrayList<>();
        for (DLPhoto legacyPhoto : legacyWalk.photos) {
            Photo importedPhoto = legacyPhotoToDbPhoto(legacyPhoto, newWalk);
            if (importedPhoto != null) {
                PhotoImport photoImport = new PhotoImport();
                photoImport.photo = importedPhoto;
                // Pet ids come from each legacy item's dogs. An exception here or in any converter
                // leaves this method before the walk is inserted, while importFinishedWalks still
                // deletes the legacy copy.
                photoImport.petIds = Stream.of(legacyPhoto.dogs)
                        .map(dog -> new Long(dog.getId()))
                        .toList();
                importedPhotos.add(photoImport);
            }
        }

        List<PeeImport> importedPees = new ArrayList<>();
        for (DLPee legacyPee : legacyWalk.pees) {
            Pee importedPee = legacyPeeToDbPee(legacyPee, newWalk);
            if (importedPee != null) {
                PeeImport peeImport = new PeeImport();
                peeImport.pee = importedPee;
                peeImport.petIds = Stream.of(legacyPee.dogs)
                        .map(dog -> new Long(dog.getId()))
                        .toList();
                importedPees.add(peeImport);
            }
        }

        List<PooImport> importedPoos = new ArrayList<>();
        for (DLPoo legacyPoo : legacyWalk.poos) {
            Poo importedPoo = legacyPooToDbPoo(legacyPoo, newWalk);
            if (importedPoo != null) {
                PooImport pooImport = new PooImport();
                pooImport.poo = importedPoo;
                pooImport.petIds = Stream.of(legacyPoo.dogs)
                        .map(dog -> new Long(dog.getId()))
                        .toList();
                importedPoos.add(pooImport);
            }
        }

        List<NoteImport> importedNotes = new ArrayList<>();
        for (DLNote legacyNote : legacyWalk.notes) {
            Note importedNote = legacyNoteToDbNote(legacyNote, newWalk);
            if (importedNote != null) {
                NoteImport noteImport = new NoteImport();
                noteImport.note = importedNote;
                noteImport.petIds = Stream.of(legacyNote.dogs)
                        .map(dog -> new Long(dog.getId()))
                        .toList();
                importedNotes.add(noteImport);
            }
        }

        List<PetOnWalk> importedPetsOnWalk = new ArrayList<>();
        for (DLDogOnWalk legacyDow : legacyWalk.dogsOnWalk) {
            PetOnWalk importedPetOnWalk = legacyDowToDbPow(legacyDow, newWalk);
            if (importedPetOnWalk != null) {
                importedPetsOnWalk.add(importedPetOnWalk);
            }
        }

        // The walk row is written first and is the only insert not guarded here, so a failure in
        // it skips every child insert. Each child carries newWalk.id.
        mWalkRepository.insertOnSameThread(newWalk);
        for (Point p : importedPoints) {
            // Each child insert is caught on its own, so one bad row does not stop the rest of the
            // walk.
            try {
                mWalkRepository.insertPoint(p);
            } catch (Exception e) {
                Log.e(TAG, "Failed to insert Point", e);
            }
        }
        for (PetOnWalk p : importedPetsOnWalk) {
            try {
                mWalkRepository.insertPetOnWalk(p);
            } catch (Exception e) {
                Log.e(TAG, "Failed to insert PetOnWalk", e);
            }
        }
        for (PhotoImport p : importedPhotos) {
            try {
                mWalkRepository.importPhoto(p);
            } catch (Exception e) {
                Log.e(TAG, "Failed to import Photo", e);
            }
        }
        for (PeeImport p : importedPees) {
            try {
                mWalkRepository.importPee(p);
            } catch (Exception e) {
                Log.e(TAG, "Failed to import Pee", e);
            }
        }
        for (PooImport p : importedPoos) {
            try {
                mWalkRepository.importPoo(p);
            } catch (Exception e) {
                Log.e(TAG, "Failed to import Poo", e);
            }
        }
        for (NoteImport p : importedNotes) {
            try {
                mWalkRepository.importNote(p);
            } catch (Exception e) {
                Log.e(TAG, "Failed to import Note", e);
            }
        }

    }

    public Point legacyPointToDbPoint(DLLatLng legacyPoint, Walk dbWalk) {
        Point point = new Point();
        point.walkId = dbWalk.id;
        point.lat = legacyPoint.getLat();
        point.lng = legacyPoint.getLng();

        try {
            // GPS time and OS time get the same parsed Date object. A string that fails to parse
            // gives null without reaching the catch, so the point is still kept.
            point.gpsDateTime = point.osDateTime =
                    DateFormatter.convertStrToDate(legacyPoint.getDateTime());
        } catch (Exception e) {
            Log.e(
                    TAG,
                    "Couldn't parse dateTime on point for walk " + dbWalk.id +
                            ". Skipping point.");
            return null;
        }

        return point;
    }

    public Photo legacyPhotoToDbPhoto(DLPhoto legacyPhoto, Walk dbWalk) {
        Photo photo = new Photo();

        try {
            // A failure here is only logged, so the photo can be kept with its walk id, location
            // or time partly unset.
            updateTaggableFields(photo, legacyPhoto, dbWalk);
        } catch (Exception e) {
            Log.w(TAG, "Couldn't parse photo taggables for walk " + dbWalk.id + ". Skipping.");
        }

        try {
            // The guid is the one required field; a missing or unreadable guid drops the photo.
            photo.guid = UUID.fromString(legacyPhoto.getGuid());
        } catch (Exception e) {
            Log.e(TAG, "Couldn't parse guid for photo. Skipping photo.");
            return null;
        }

        photo.photoPath = legacyPhoto.getPhotoPath();

        try {
            photo.exifDate = legacyPhoto.getExifDate();
        } catch (Exception e) {
            Log.w(TAG, "Couldn't parse exifDate on Photo for walk " + dbWalk.id +
                    ". Skipping exifDate.");
        }

        // Exif coordinates are copied only when present; otherwise the Photo defaults stay.
        if (legacyPhoto.getExifLatitude() != null) {
            photo.exifLat = legacyPhoto.getExifLatitude();
        }
        if (legacyPhoto.getExifLongitude() != null) {
            photo.exifLng = legacyPhoto.getExifLongitude();
        }
        // Any source other than CAMERA maps to PHOTO_LIBRARY.
        if (legacyPhoto.getSource().equals(DLPhoto.ImageSource.CAMERA)) {
            photo.imageSource = Photo.ImageSource.CAMERA;
        } else {
            photo.imageSource = Photo.ImageSource.PHOTO_LIBRARY;
        }

        return photo;
    }

    /**
     * Fields are assigned in order, so an exception partway leaves the earlier ones already set.
     * An unparseable date becomes null rather than an exception.
     */
    private void updateTaggableFields(Taggable taggable, DLTaggableItem legacyTaggable, Walk walk) {
        taggable.walkId = walk.id;
        taggable.lat = legacyTaggable.getLatitude();
        taggable.lng = legacyTaggable.getLongitude();
        taggable.dateTime = DateFormatter.convertStrToDate(legacyTaggable.getDateTime());
    }

    public Pee legacyPeeToDbPee(DLPee legacyPee, Walk dbWalk) {
        // Never returns null; failed taggable fields are logged and the pee is kept anyway.
        Pee pee = new Pee();
        try {
            updateTaggableFields(pee, legacyPee, dbWalk);
        } catch (Exception e) {
            Log.w(TAG, "Couldn't parse pee taggables for walk " + dbWalk.id + ". Skipping.");
        }
        return pee;
    }

    public Poo legacyPooToDbPoo(DLPoo legacyPoo, Walk dbWalk) {
        Poo poo = new Poo();
        try {
            updateTaggableFields(poo, legacyPoo, dbWalk);
        } catch (Exception e) {
            Log.w(TAG, "Couldn't parse poo taggables for walk " + dbWalk.id + ". Skipping.");
        }
        return poo;
    }

    public Note legacyNoteToDbNote(DLNote legacyNote, Walk dbWalk) {
        Note newNote = new Note();
        try {
            updateTaggableFields(newNote, legacyNote, dbWalk);
        } catch (Exception e) {
            Log.w(TAG, "Couldn't parse note taggables for walk " + dbWalk.id + ". Skipping.");
        }
        // The body is copied even when the taggable fields failed.
        newNote.body = legacyNote.getBody();
        return newNote;
    }

    /**
     * Nothing here is caught. Any exception, such as one from a null dog, propagates through
     * importFinishedWalk to importFinishedWalks, where it is logged before the walk is inserted.
     */
    public PetOnWalk legacyDowToDbPow(DLDogOnWalk legacyDow, Walk walk) {
        PetOnWalk newDbLink = new PetOnWalk();
        newDbLink.petId = legacyDow.dog.getId();
        newDbLink.walkId = walk.id;
        newDbLink.startDateTime = legacyDow.getStartDateTime();
        newDbLink.endDateTime = legacyDow.getEndDateTime();
        newDbLink.checklist = legacyDow.getChecklist();
        return newDbLink;
    }

    /**
     * Reads the persisted flag that performDbMigrationIfNecessary sets at its end.
     */
    public boolean isDbMigrationComplete() {
        return UserDataStore.getDbImportComplete(mApplication);
    }

    /**
     * Pairs a converted note with the ids of the pets tagged on its legacy note, for
     * WalkRepository.importNote.
     */
    public class NoteImport {
        public List<Long> petIds;
        public Note note;
    }

    /**
     * Same pairing for photos, passed to WalkRepository.importPhoto.
     */
    public class PhotoImport {
        public List<Long> petIds;
        public Photo photo;
    }

    public class PeeImport {
        public List<Long> petIds;
        public Pee pee;
    }

    public class PooImport {
        public List<Long> petIds;
        public Poo poo;
    }
}
