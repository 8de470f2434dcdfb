/*
 * Stores and reads walks, the pets on each walk, GPS points and the photos, videos, poo, pee and
 * notes tagged to pets through cross-reference rows. Abstract methods each cover a single read or
 * write, and the concrete methods chain them into larger steps. Starting a walk stamps the Walk
 * once and adds one PetOnWalk row per pet. Ending a walk closes the pets still walking, falls back
 * to a backup point when the walk has no points, stamps the walk's end, and then creates a fresh
 * walk that the current-walk tracker points to. Each tagged insert writes the item first and then
 * one cross-ref row per pet.
 */
package com.jalveria.android.dao;

import androidx.lifecycle.LiveData;

import com.jalveria.android.callback.ICallback;
import com.jalveria.android.model.NoteWithPets;
import com.jalveria.android.model.PetNoteCrossRef;
import com.jalveria.android.model.PetOnWalkWithPet;
import com.jalveria.android.model.PetPeeCrossRef;
import com.jalveria.android.model.PetPhotoCrossRef;
import com.jalveria.android.model.PetPooCrossRef;
import com.jalveria.android.model.PetVideoCrossRef;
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
import com.jalveria.android.util.DbMigrationUtil;
import com.jalveria.android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * The insert and update methods used on Walk rows in startWalkWithPet, newWalk and
 * initializeDatabase come from BaseDao<Walk>.
 */
public abstract class WalkDao implements BaseDao<Walk> {

    /**
     * Log tag for the Log.d calls in startWalkWithPet and useBackupPointIfNeeded.
     */
    private static final String TAG = "WalkDao";

    // -------------------------------------------------------------------------
    // Insert
    // -------------------------------------------------------------------------

    public abstract void insertPetOnWalk(PetOnWalk item);

    /**
     * useBackupPointIfNeeded also calls this, to copy a backup location into a walk's point list.
     */
    public abstract void insertPoint(Point item);

    /**
     * getBackupPointForWalk reads these rows back when a walk ends with no points.
     */
    public abstract void insertBackupPoint(BackupPoint item);

    public abstract void insertNotePetRef(PetNoteCrossRef ref);

    public abstract void insertPooPetRef(PetPooCrossRef ref);

    public abstract void insertPeePetRef(PetPeeCrossRef ref);

    public abstract void insertPhotoPetRef(PetPhotoCrossRef ref);

    public abstract void insertVideoPetRef(PetVideoCrossRef ref);

    // -------------------------------------------------------------------------
    // Update
    // -------------------------------------------------------------------------

    public abstract void updateWalk(Walk item);

    public abstract void updatePetOnWalk(PetOnWalk item);

    // -------------------------------------------------------------------------
    // Delete
    // -------------------------------------------------------------------------

    public abstract Integer deleteAllWalks();

    public abstract Integer deleteAllPets();

    public abstract Integer deletePhoto(UUID guid);

    public abstract Integer deleteVideo(UUID guid);

    public abstract Integer deletePoo(UUID pooId);

    public abstract Integer deletePee(UUID peeId);

    public abstract Integer deleteNote(UUID noteId);

    public abstract void deletePetNoteCrossRef(Long petId, UUID noteId);

    public abstract void deletePetPooCrossRef(Long petId, UUID pooId);

    public abstract void deletePetPeeCrossRef(Long petId, UUID peeId);

    public abstract void deletePetPhotoCrossRef(Long petId, UUID guid);

    public abstract void deletePetVideoCrossRef(Long petId, UUID guid);


    // -------------------------------------------------------------------------
    // Queries
    // -------------------------------------------------------------------------
    public abstract LiveData<Walk> getCurrentWalkLD();

    public abstract Walk getCurrentWalk();

    /**
     * The tracker row names the current walk. newWalk moves it with updateCurrentWalkTracker, and
     * initializeDatabase sets it with initializeCurrentWalkTracker.
     */
    public abstract LiveData<CurrentWalkTracker> getCurrentWalkTrackerLD();

    public abstract LiveData<List<Point>> getCurrentPointsLD();

    public abstract LiveData<List<WalkWithPetsAndTaggables>> getRecentWalkWPTsLD(int count);

    public abstract LiveData<List<Point>> getPointsForWalkLD(UUID walkId);

    public abstract List<Point> getPointsForWalk(UUID walkId);

    public abstract LiveData<WalkWithPetsOnWalk> getWalkWithPetsOnWalkLD(UUID walkId);

    public abstract LiveData<WalkWithPetsOnWalk> getCurrentWalkWPOWLD();

    public abstract WalkWithPetsOnWalk getCurrentWalkWPOW();

    public abstract WalkWithPetsOnWalk getWalkWithPetsOnWalk(UUID walkId);

    public abstract LiveData<WalkWithPetsAndTaggables> getWalkWithPetsAndTaggablesLD(UUID walkId);

    public abstract WalkWithPetsAndTaggables getCurrentWalkWithPetsAndTaggables();

    /**
     * Runs the synchronous query on the calling thread and passes its result to onSuccess, even
     * when that result is null. With a null callback the query still runs and the result is
     * dropped.
     */
    public void getCurrentWalkWithPetsAndTaggables(ICallback callback) {
        WalkWithPetsAndTaggables walk = getCurrentWalkWithPetsAndTaggables();

        if (callback != null)
            callback.onSuccess(walk);
    }

    public abstract LiveData<WalkWithPetsAndTaggables> getCurrentWalkWithPetsAndTaggablesLD();

    public abstract WalkAll getWalkAll(UUID walkId);

    public abstract WalkAll findWalkById(UUID walkId);

    public abstract LiveData<WalkAll> getWalkAllLD(UUID walkId);

    public abstract WalkAll getCurrentWalkAll();

    /**
     * Follows the same pattern as the WalkWithPetsAndTaggables callback variant: query first, then
     * onSuccess with whatever came back, which may be null.
     */
    public void getCurrentWalkAll(ICallback callback) {
        WalkAll walk = getCurrentWalkAll();

        if (callback != null)
            callback.onSuccess(walk);
    }

    public abstract LiveData<WalkAll> getCurrentWalkAllLD();


    /**
     * useBackupPointIfNeeded compares this to zero to decide whether to insert the backup point.
     */
    public abstract int pointCountForWalk(UUID walkId);

    public abstract Integer unsavedPointCountForWalk(UUID walkId);

    public abstract NoteWithPets findNoteWithPets(UUID noteId);

    public abstract List<PetNoteCrossRef> getPetNoteCrossRefs(UUID noteId);

    public abstract List<PetPooCrossRef> getPetPooCrossRefs(UUID pooId);

    public abstract List<PetPeeCrossRef> getPetPeeCrossRefs(UUID peeId);

    public abstract List<PetPhotoCrossRef> getPetPhotoCrossRefs(UUID guid);

    public abstract List<PetVideoCrossRef> getPetVideoCrossRefs(UUID guid);

    public abstract BackupPoint getBackupPointForWalk(UUID walkId);

    // -------------------------------------------------------------------------
    // Save
    // -------------------------------------------------------------------------

    public abstract Integer saveRemoteIdForWalk(Long remoteId, UUID walkId);

    public abstract Integer markChecklistAsSaved(long petId, UUID walkId, Date date);

    public abstract Integer markWalkRemoteSyncComplete(UUID walkId);

    public abstract Integer markWalkLocalSyncComplete(UUID walkId);

    public abstract Integer markPointsAsSaved(List<Long> pointIds);

    public abstract void markPhotoUnsaved(UUID guid);

    public abstract void markVideoUnsaved(UUID guid);

    public abstract Integer markPooUnsaved(UUID pooId);

    public abstract Integer markPoosAsSaved(List<UUID> pooIds);

    public abstract Integer markPeeUnsaved(UUID peeId);

    public abstract Integer markPeesAsSaved(List<UUID> peeIds);

    public abstract void markNoteUnsaved(UUID noteId);

    public abstract Integer markNoteAsSaved(UUID noteId);

    /**
     * newWalk uses this to move the current-walk pointer to a freshly inserted walk.
     */
    public abstract void updateCurrentWalkTracker(UUID walkId);

    /**
     * Used only by initializeDatabase, while newWalk uses updateCurrentWalkTracker.
     */
    public abstract void initializeCurrentWalkTracker(UUID walkId);

    public abstract Integer cancelWalk(UUID walkId);

    // -------------------------------------------------------------------------
    // Multi-Table Queries
    // -------------------------------------------------------------------------

    public void startWalkWithPets(List<Pet> pets, Walk currentWalk, Date startDateTime, boolean checkInMode, Integer serviceTypeId, Integer apptId, String gpsMode) {
        // Only the first call can start the walk, because it sets startDateTime and later calls
        // find it non-null. An empty list inserts nothing and leaves the walk unstarted.
        for (Pet pet : pets) {
            startWalkWithPet(pet, currentWalk, startDateTime, checkInMode, serviceTypeId, apptId, gpsMode);
        }
    }

    /**
     * Adds one pet to the given walk and starts the walk if it hasn't started yet. Calling it for
     * a pet already on the walk inserts another PetOnWalk row for that pet.
     */
    public void startWalkWithPet(Pet pet, Walk currentWalk, Date startDateTime, boolean checkInMode, Integer serviceTypeId, Integer apptId, String gpsMode) {
        // If walk not started yet...
        if (currentWalk.startDateTime == null) {
            // Start it.
            currentWalk.startDateTime = startDateTime;
            // checkInMode is recorded only when the walk starts, so pets added to a walk already
            // in progress can't change it.
            currentWalk.checkInMode = checkInMode;
            Log.d(TAG, "Starting walk with checkin mode: " + checkInMode);
            // This writes the start to the database. currentWalk is changed in place, so the
            // caller's object also shows the new start time.
            update(currentWalk);
        }

        // Each PetOnWalk carries its own start time, service type, appointment and GPS mode. For a
        // pet added mid-walk, startDateTime is the time passed in here, not the walk's earlier
        // start.
        PetOnWalk pow = new PetOnWalk();
        pow.startDateTime = startDateTime;
        pow.petId = pet.petId;
        pow.walkId = currentWalk.id;
        pow.serviceTypeId = serviceTypeId;
        pow.appointmentId = apptId;
        pow.gpsMode = gpsMode;
        insertPetOnWalk(pow);
    }

    public void endWalk(WalkWithPetsOnWalk walkWPOW, Date endDateTime) {
        // Pets that already have an end time keep it. Only those still walking get this walk's
        // endDateTime.
        List<PetOnWalkWithPet> powList = walkWPOW.findPetsStillWalking();
        // This runs before any end time is written, so the point count covers the whole walk as
        // recorded.
        useBackupPointIfNeeded(walkWPOW.walk.id);
        for (PetOnWalkWithPet pwp : powList) {
            pwp.pow.endDateTime = endDateTime;
            updatePetOnWalk(pwp.pow);
        }
        // The walk is closed after its pets so that every pet's end is saved first. newWalk then
        // makes a new current walk, and the ended one stops being current.
        walkWPOW.walk.endDateTime = endDateTime;
        updateWalk(walkWPOW.walk);

        // And make a new current walk.
        newWalk();
    }

    /**
     * Makes sure a walk with no points gets at least one location. If the walk has zero points and
     * a backup point exists, it ends with exactly one point copied from the backup. If the walk
     * already has points, nothing changes.
     */
    private void useBackupPointIfNeeded(UUID walkId) {
        if (pointCountForWalk(walkId) == 0) {
            BackupPoint bkPt = getBackupPointForWalk(walkId);
            if (bkPt != null) {
                Log.d(TAG, "Walk had no accurate points.  Using backup point.");
                // Copies walk id, coordinates and both timestamps, the OS time and the GPS time,
                // from the backup into a regular Point.
                insertPoint(new Point(bkPt.walkId, bkPt.lat, bkPt.lng, bkPt.osDateTime, bkPt.gpsDateTime));
            } else {
                Log.d(TAG, "Walk had no accurate points, and no backup point available.");
            }
        }
    }

    /**
     * Makes a new Walk the current one. endWalk and deleteAllData both call this so that a current
     * walk exists afterward.
     */
    public void newWalk() {
        Walk walk = Walk.build();
        // The tracker is pointed at walk.id only after the walk row has been inserted.
        insert(walk);
        // Make this the current walk.
        updateCurrentWalkTracker(walk.id);
    }

    /**
     * Same sequence as newWalk, except that it sets the tracker with initializeCurrentWalkTracker
     * instead of updating it.
     */
    public void initializeDatabase() {
        Walk walk = Walk.build();
        insert(walk);
        // Make this the current walk.
        initializeCurrentWalkTracker(walk.id);
    }

    /**
     * With an empty pet list the photo is stored with no tags. A pet listed twice leads to two
     * cross-ref inserts for the same pair.
     */
    public void insertTaggedPhoto(Photo photo, List<Pet> pets) {
        insertPhoto(photo);
        for (Pet pet : pets) {
            PetPhotoCrossRef ref = new PetPhotoCrossRef();
            ref.guid = photo.guid;
            ref.petId = pet.petId;
            insertPhotoPetRef(ref);
        }
    }

    public void insertTaggedVideo(Video video, List<Pet> pets) {
        // The video row goes in before its cross-refs, and each ref reuses video.guid.
        insertVideo(video);
        for (Pet pet : pets) {
            PetVideoCrossRef ref = new PetVideoCrossRef();
            ref.guid = video.guid;
            ref.petId = pet.petId;
            insertVideoPetRef(ref);
        }
    }

    public void insertTaggedPoo(Poo poo, List<Pet> pets) {
        // Same order as the other tagged inserts: the poo row first, then one PetPooCrossRef per
        // pet keyed by poo.pooId.
        insertPoo(poo);
        for (Pet pet : pets) {
            PetPooCrossRef ref = new PetPooCrossRef();
            ref.pooId = poo.pooId;
            ref.petId = pet.petId;
            insertPooPetRef(ref);
        }
    }

    public void insertTaggedPee(Pee pee, List<Pet> pets) {
        // The pee row goes in before its refs, which carry pee.peeId.
        insertPee(pee);
        for (Pet pet : pets) {
            PetPeeCrossRef ref = new PetPeeCrossRef();
            ref.peeId = pee.peeId;
            ref.petId = pet.petId;
            insertPeePetRef(ref);
        }
    }

    public void insertTaggedNote(Note note, List<Pet> pets) {
        // The value insertNote returns is ignored, and the refs use note.noteId from the object.
        insertNote(note);
        for (Pet pet : pets) {
            PetNoteCrossRef ref = new PetNoteCrossRef();
            ref.noteId = note.noteId;
            ref.petId = pet.petId;
            insertNotePetRef(ref);
        }
    }

    /**
     * Syncs the poo's tags to newPetIds. Tags not in newPetIds are deleted, tags not yet present
     * are inserted, and tags in both lists are left alone. A new id that appears twice in
     * newPetIds is inserted once per occurrence, because origPetIds is not updated inside the
     * loop.
     */
    public void updateTagsPoo(Poo poo, List<Long> newPetIds) {
        // Example: stored tags [1, 2] and newPetIds [2, 3]. The ref for pet 1 is deleted, a ref
        // for pet 3 is inserted, and pet 2 is untouched.
        List<PetPooCrossRef> origRefs = getPetPooCrossRefs(poo.pooId);
        List<Long> origPetIds = new ArrayList<Long>();
        for (PetPooCrossRef ref : origRefs) {
            // The stored ids are snapshotted here so the insert loop compares against the tags as
            // they were before any deletes.
            origPetIds.add(new Long(ref.petId));
        }

        for (PetPooCrossRef origRef : origRefs) {
            // contains uses equals, so ids match by Long value. An empty newPetIds deletes every
            // existing tag.
            if (!newPetIds.contains(origRef.petId))
                deletePetPooCrossRef(origRef.petId, origRef.pooId);
        }
        for (Long newPetId : newPetIds) {
            if (!origPetIds.contains(newPetId)) {
                PetPooCrossRef ref = new PetPooCrossRef();
                ref.pooId = poo.pooId;
                ref.petId = newPetId;
                insertPooPetRef(ref);
            }
        }
    }

    /**
     * Like insertTaggedPhoto, but it takes raw pet ids from the import record instead of Pet
     * objects.
     */
    public void importPhoto(DbMigrationUtil.PhotoImport photoImport) {
        insertPhoto(photoImport.photo);
        for (Long petId : photoImport.petIds) {
            PetPhotoCrossRef ref = new PetPhotoCrossRef();
            ref.guid = photoImport.photo.guid;
            ref.petId = petId;
            insertPhotoPetRef(ref);
        }
    }

    public void importPoo(DbMigrationUtil.PooImport pooImport) {
        // The imported poo row is written before its refs, which use pooImport.poo.pooId.
        insertPoo(pooImport.poo);
        for (Long petId : pooImport.petIds) {
            PetPooCrossRef ref = new PetPooCrossRef();
            ref.pooId = pooImport.poo.pooId;
            ref.petId = petId;
            insertPooPetRef(ref);
        }
    }

    public void importPee(DbMigrationUtil.PeeImport peeImport) {
        // Writes the pee, then one ref for each pet id in the import.
        insertPee(peeImport.pee);
        for (Long petId : peeImport.petIds) {
            PetPeeCrossRef ref = new PetPeeCrossRef();
            ref.peeId = peeImport.pee.peeId;
            ref.petId = petId;
            insertPeePetRef(ref);
        }
    }

    public void importNote(DbMigrationUtil.NoteImport noteImport) {
        // Writes the note, then one PetNoteCrossRef for each imported pet id.
        insertNote(noteImport.note);
        for (Long petId : noteImport.petIds) {
            PetNoteCrossRef ref = new PetNoteCrossRef();
            ref.noteId = noteImport.note.noteId;
            ref.petId = petId;
            insertNotePetRef(ref);
        }
    }

    public abstract void updateNote(UUID noteId, String text);

    public abstract long insertNote(Note note);

    public abstract void insertPhoto(Photo photo);

    public abstract void insertVideo(Video video);

    public abstract void insertPoo(Poo poo);

    public abstract void insertPee(Pee pee);

    public abstract List<WalkAll> findUnsavedFinishedWalks();

    /**
     * The callback is used only when a current walk exists and has not started. In every other
     * case, including no current walk or a walk in progress, the method returns without calling
     * the callback or running the query.
     */
    public void findUnsavedFinishedWalks(ICallback callback) {
        Walk currentWalk = getCurrentWalk();
        if (currentWalk == null)
            return;
        if (!currentWalk.isStarted()) {
            List<WalkAll> walks = findUnsavedFinishedWalks();
            if (callback != null) {
                callback.onSuccess(walks);
            }
        }
    }

    /**
     * Walks and pets are deleted before newWalk, so the database is left with one fresh current
     * walk and no pets.
     */
    public void deleteAllData() {
        deleteAllWalks();
        deleteAllPets();
        newWalk();
    }

    public abstract void purgeOldWalks();
}
