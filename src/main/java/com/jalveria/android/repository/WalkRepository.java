/*
 * Stores walks and what is recorded during them (pets on the walk, GPS points, a backup point,
 * poo, pee, note, photo and video events, and their pet tags) through WalkDao, and uploads changes
 * through WalkHttpService. Most writes that change a walk run on the database executor, then
 * reload the full WalkAll on that same thread and pass it to trySaveWalkOnMainThread, which posts
 * the upload to the main looper. Because the reload follows the write on one thread, the upload
 * sees the new data. Tag edits compare the stored cross-refs with the new pet list, and only when
 * they differ do they mark the item unsaved and trigger the same save path. The mark helpers run
 * synchronously and set saved or sync flags in the DAO by id.
 */
package com.jalveria.android.repository;

import android.app.Application;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;

import com.annimon.stream.Stream;
import com.jalveria.android.JalveRiaApplication;
import com.jalveria.android.callback.ICallback;
import com.jalveria.android.dao.JalveRiaDatabase;
import com.jalveria.android.dao.PhotoDao;
import com.jalveria.android.dao.VideoDao;
import com.jalveria.android.dao.WalkDao;
import com.jalveria.android.datastore.UserDataStore;
import com.jalveria.android.model.NoteWithPets;
import com.jalveria.android.model.PeeWithPets;
import com.jalveria.android.model.PetNoteCrossRef;
import com.jalveria.android.model.PetOnWalkWithPet;
import com.jalveria.android.model.PetPeeCrossRef;
import com.jalveria.android.model.PetPhotoCrossRef;
import com.jalveria.android.model.PetPooCrossRef;
import com.jalveria.android.model.PetVideoCrossRef;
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
import com.jalveria.android.service.WalkHttpService;
import com.jalveria.android.util.DbMigrationUtil;
import com.jalveria.android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

/**
 * Repository over WalkDao. Methods that take a callback or return void mostly queue their work on
 * JalveRiaDatabase.databaseWriteExecutor and return at once. Those returning a plain value, plus
 * insertOnSameThread, insertPoint and the mark/save helpers, run on the caller's thread and block
 * it.
 */
public class WalkRepository {

  /**
   * Log tag used by the backup-point and cancel-walk log lines.
   */
  private static final String TAG = "WalkRepository";

    private WalkDao mWalkDao;
    private PhotoDao mPhotoDao;
    private VideoDao mVideoDao;
    /**
     * Used as the context for reading check-in mode, clearing user data and building the HTTP
     * service.
     */
    private Application mApplication;
    /**
     * Built once per repository; performs whole-walk uploads and the separate upload of notes
     * added after a walk ended.
     */
    private WalkHttpService mWalkHttpSvc;

    /**
     * All DAOs come from the one database returned by getDatabase, so reads and writes here share
     * its executor and tables.
     */
    public WalkRepository(Application application) {
        JalveRiaDatabase db = JalveRiaDatabase.getDatabase(application);
        mApplication = application;
        mWalkHttpSvc = new WalkHttpService(mApplication);
        mWalkDao = db.walkDao();
        mPhotoDao = db.photoDao();
        mVideoDao = db.videoDao();
    }

    /**
     * Queued on the executor, so the row may not exist yet when this returns; callers that must
     * read it right away use insertOnSameThread.
     */
    public void insert(Walk walk) {
        JalveRiaDatabase.databaseWriteExecutor.execute(() -> {
            mWalkDao.insert(walk);
        });
    }

    /**
     * Runs on the caller's thread, so the walk row exists as soon as this returns.
     */
    public void insertOnSameThread(Walk walk) {
      mWalkDao.insert(walk);
    }

    public Walk getCurrentWalk() {
        return mWalkDao.getCurrentWalk();
    }

    /**
     * The LiveData is returned at once; observers get the value when the query runs and again
     * after later changes to the queried rows.
     */
    public LiveData<WalkWithPetsOnWalk> getCurrentWalkWPOWLD() {
      return mWalkDao.getCurrentWalkWPOWLD();
    }

    public WalkWithPetsOnWalk getCurrentWalkWPOW() {
      return mWalkDao.getCurrentWalkWPOW();
    }

    public LiveData<CurrentWalkTracker> getCurrentWalkTrackerLD() {
        return mWalkDao.getCurrentWalkTrackerLD();
    }

    public LiveData<Walk> getCurrentWalkLD() {
      return mWalkDao.getCurrentWalkLD();
    }

    public LiveData<WalkWithPetsOnWalk> getWalkWithPetsOnWalkLD(UUID walkId) {
      return mWalkDao.getWalkWithPetsOnWalkLD(walkId);
    }

    public WalkWithPetsOnWalk getWalkWithPetsOnWalk(UUID walkId) {
      return mWalkDao.getWalkWithPetsOnWalk(walkId);
    }

    public WalkAll getWalkAll(UUID walkId) {
      return mWalkDao.getWalkAll(walkId);
    }

    public LiveData<WalkAll> getWalkAllLD(UUID walkId) {
      return mWalkDao.getWalkAllLD(walkId);
    }

  public LiveData<WalkWithPetsAndTaggables> getWalkWithPetsAndTaggables(UUID walkId) {
    return mWalkDao.getWalkWithPetsAndTaggablesLD(walkId);
  }

  public LiveData<WalkWithPetsAndTaggables> getCurrentWalkWithPetsAndTaggables() {
    return mWalkDao.getCurrentWalkWithPetsAndTaggablesLD();
  }

  /**
   * The DAO receives the callback inside the executor task, so any call it makes to the callback
   * right away happens on that worker thread, not on the main thread.
   */
  public void getCurrentWalkWithPetsAndTaggables(ICallback callback) {
      JalveRiaDatabase.databaseWriteExecutor.execute(() -> {
        mWalkDao.getCurrentWalkWithPetsAndTaggables(callback);
      });
    }

    public LiveData<WalkAll> getCurrentWalkAllLD() {
      return mWalkDao.getCurrentWalkAllLD();
    }

    public void getCurrentWalkAll(ICallback callback) {
      JalveRiaDatabase.databaseWriteExecutor.execute(() -> {
        mWalkDao.getCurrentWalkAll(callback);
      });
    }

    /**
     * Blocking counterpart used by the location and backup-point tasks, which already run on the
     * executor.
     */
    public WalkAll getCurrentWalkAll() {
        return mWalkDao.getCurrentWalkAll();
    }

    public LiveData<List<Point>> getCurrentPointsLD() {
      return mWalkDao.getCurrentPointsLD();
    }

    public LiveData<List<Point>> getPointsForWalkLD(UUID walkId) {
      return mWalkDao.getPointsForWalkLD(walkId);
    }

  public List<Point> getPointsForWalk(UUID walkId) {
    return mWalkDao.getPointsForWalk(walkId);
  }

    /**
     * Starts the pet on the walk with the current time and the user's stored check-in mode; the
     * three trailing arguments are passed as null. The walk is reloaded only after
     * startWalkWithPet, so the upload includes the new pet.
     */
    public void addPetToWalk(Pet pet, Walk walk) {
        JalveRiaDatabase.databaseWriteExecutor.execute(() -> {
          mWalkDao.startWalkWithPet(pet, walk,
              new Date(),
              UserDataStore.getCheckInMode(mApplication),
              null,
              null,
              null);
          trySaveWalkOnMainThread(getWalkAll(walk.id));
        });
    }

    /**
     * The pet is not removed; its PetOnWalk gets an end time. This changes the caller's object as
     * well as the stored row, and only after the update is the walk reloaded for upload.
     */
    public void removePetFromWalk(PetOnWalk pow) {
        JalveRiaDatabase.databaseWriteExecutor.execute(() -> {
          pow.endDateTime = new Date();
            mWalkDao.updatePetOnWalk(pow);
          trySaveWalkOnMainThread(getWalkAll(pow.walkId));
        });
    }

  /**
   * The WalkAll is a snapshot read before posting; changes made before the posted runnable
   * executes are not in this upload and go out with a later save.
   */
  public void trySaveWalkOnMainThread(WalkAll walkAll) {
    new Handler(Looper.getMainLooper()).post(
        new Runnable() {
          @Override
          public void run() {
            trySaveWalk(walkAll);
          }
        }
    );
    }

  /**
   * Loads the walk on the database executor, then saves it on the main thread.
   */
  public void trySaveWalkOnMainThread(UUID walkId) {
    JalveRiaDatabase.databaseWriteExecutor.execute(() -> {
      trySaveWalkOnMainThread(getWalkAll(walkId));
    });
  }

    /**
     * Runs on the calling thread; the main-thread variants post to this method.
     */
    public void trySaveWalk(WalkAll walkAll) {
      mWalkHttpSvc.trySaveWalk(walkAll);
    }

    public void transcodeVideos(WalkAll walkAll) {
        for (VideoWithPets vwp : walkAll.findUnTranscodedVideos()) {
        }
    }

    /**
     * Synchronous and starts no upload, unlike addPetToWalk.
     */
    public void insertPetOnWalk(PetOnWalk pow) {
        mWalkDao.insertPetOnWalk(pow);
    }

  /**
   * Clears the end time set by removePetFromWalk; unlike that method it starts no upload.
   */
  @Deprecated
  public void resumePetOnWalk(PetOnWalk pow) {
    JalveRiaDatabase.databaseWriteExecutor.execute(() -> {
      pow.endDateTime = null;
      mWalkDao.updatePetOnWalk(pow);
    });
  }

    /**
     * Order matters: the walk is ended, then its WalkAll is read for upload, and only then are old
     * walks purged, so the purge runs after the ended walk's snapshot is taken.
     */
    public void endWalk(WalkWithPetsOnWalk walkWPOW, Date endDateTime) {
        JalveRiaDatabase.databaseWriteExecutor.execute(() -> {
            mWalkDao.endWalk(walkWPOW, endDateTime);
            trySaveWalkOnMainThread(mWalkDao.getWalkAll(walkWPOW.walk.id));
            mWalkDao.purgeOldWalks();
        });
    }

  /**
   * The update is skipped when the note is missing or its text is unchanged; Objects.equals also
   * covers a null body. Example: body "a" with updatedText "a" writes nothing; "b" updates, marks
   * the note unsaved and starts a walk upload.
   */
  public void updateNote(UUID noteId, String updatedText) {
    JalveRiaDatabase.databaseWriteExecutor.execute(() -> {
      NoteWithPets noteWithPets = mWalkDao.findNoteWithPets(noteId);
      if (noteWithPets != null && !Objects.equals(noteWithPets.note.body, updatedText)) {
        mWalkDao.updateNote(noteId, updatedText);
        mWalkDao.markNoteUnsaved(noteId);
        // Goes through the UUID overload, which queues a further executor task to load the walk
        // before posting the upload.
        trySaveWalkOnMainThread(noteWithPets.note.walkId);
      }
    });
  }

  /**
   * Writes the caller's PetOnWalk as given and starts no upload.
   */
  public void updatePetOnWalk(PetOnWalk pow) {
    JalveRiaDatabase.databaseWriteExecutor.execute(() -> {
      mWalkDao.updatePetOnWalk(pow);
    });
  }

    /**
     * Photo, video, poo and pee inserts all follow one pattern: insert the item with its pet tags,
     * then reload its walk by the item's walkId and upload.
     */
    public void insertPhoto(Photo photo, List<Pet> associatedPets) {
        JalveRiaDatabase.databaseWriteExecutor.execute(() -> {
            mWalkDao.insertTaggedPhoto(photo, associatedPets);
            trySaveWalkOnMainThread(getWalkAll(photo.walkId));
        });
    }

    public void insertVideo(Video video, List<Pet> associatedPets) {
      JalveRiaDatabase.databaseWriteExecutor.execute(() -> {
        mWalkDao.insertTaggedVideo(video, associatedPets);
        trySaveWalkOnMainThread(getWalkAll(video.walkId));
      });
    }

  public void insertPoo(Poo poo, List<Pet> associatedPets) {
    JalveRiaDatabase.databaseWriteExecutor.execute(() -> {
      mWalkDao.insertTaggedPoo(poo, associatedPets);
      trySaveWalkOnMainThread(getWalkAll(poo.walkId));
    });
  }

  public void insertPee(Pee pee, List<Pet> associatedPets) {
    JalveRiaDatabase.databaseWriteExecutor.execute(() -> {
      mWalkDao.insertTaggedPee(pee, associatedPets);
      trySaveWalkOnMainThread(getWalkAll(pee.walkId));
    });
  }

  /**
   * Passing a null walk sends this through the else branch below, which saves the walk named by
   * note.walkId.
   */
  public void insertNote(Note note, List<Pet> associatedPets) {
    this.insertNote(note, associatedPets, null);
  }

    // Notes added to an already ended walk are sent on their own instead of saving the whole walk.
    public void insertNote(Note note, List<Pet> associatedPets, Walk walk) {
      JalveRiaDatabase.databaseWriteExecutor.execute(() -> {
            mWalkDao.insertTaggedNote(note, associatedPets);
            // The note is read back with its pets so the separate send carries its tags; a
            // non-null walk that has not ended uploads walk.id instead.
            if (walk != null && walk.isEnded()) {
              NoteWithPets noteWithPets = mWalkDao.findNoteWithPets(note.noteId);
              mWalkHttpSvc.sendNoteIfAfterWalk(mApplication, walk, noteWithPets);
            } else {
              trySaveWalkOnMainThread(getWalkAll(walk != null ? walk.id : note.walkId));
            }
        });
    }

  /**
   * Import methods only queue DAO writes; none starts an upload.
   */
  public void importPhoto(DbMigrationUtil.PhotoImport photoImport) {
    JalveRiaDatabase.databaseWriteExecutor.execute(() -> {
      mWalkDao.importPhoto(photoImport);
    });
  }

  public void importPoo(DbMigrationUtil.PooImport pooImport) {
    JalveRiaDatabase.databaseWriteExecutor.execute(() -> {
      mWalkDao.importPoo(pooImport);
    });
  }

  public void importPee(DbMigrationUtil.PeeImport peeImport) {
    JalveRiaDatabase.databaseWriteExecutor.execute(() -> {
      mWalkDao.importPee(peeImport);
    });
  }

  public void importNote(DbMigrationUtil.NoteImport noteImport) {
    JalveRiaDatabase.databaseWriteExecutor.execute(() -> {
      mWalkDao.importNote(noteImport);
    });
  }

    /**
     * Queries on the executor; the callback is handed to the DAO as in the other callback methods.
     */
    public void findUnsavedFinishedWalks(ICallback callback) {
        JalveRiaDatabase.databaseWriteExecutor.execute(() -> {
            mWalkDao.findUnsavedFinishedWalks(callback);
        });
    }

    public NoteWithPets findNoteWithPets(UUID noteId) {
        return mWalkDao.findNoteWithPets(noteId);
    }

  /**
   * A point is saved only while the current walk has started and not ended. It stores two times:
   * now, when the point was recorded, and location.getTime(), the fix time in milliseconds since
   * the epoch.
   */
  public void saveLocationToWalkIfNeeded(Location location) {
      JalveRiaDatabase.databaseWriteExecutor.execute(() -> {
        WalkAll walkAll = getCurrentWalkAll();
        Walk walk = walkAll.walk;
        if (walk != null && walk.isStarted() && !walk.isEnded()) {
          Date now = new Date();
          Date pointTime = new Date(location.getTime());
          insertPoint(new Point(walk.id, location.getLatitude(), location.getLongitude(), now, pointTime));
          // The posted WalkAll was read before insertPoint, so it holds the points up to the
          // previous fix; this point goes out with a later save.
          trySaveWalkOnMainThread(walkAll);
        }
      });
  }

  /**
   * A backup point is written only while the started, unended walk has no Points yet. Example: the
   * first fix finds zero points and no backup, so one is inserted; the next call finds it and only
   * logs. Once any Point exists, nothing is written.
   */
  public void saveBackupPointIfNeeded(Location location) {
    JalveRiaDatabase.databaseWriteExecutor.execute(() -> {
      WalkAll walkAll = getCurrentWalkAll();
      Walk walk = walkAll.walk;
      if (walk != null && walk.isStarted() && !walk.isEnded()) {
        if (walkAll.points.size() == 0) {
          // Only one backup point is kept per walk.
          BackupPoint backupPoint = mWalkDao.getBackupPointForWalk(walk.id);
          if (backupPoint == null) {
            Date now = new Date();
            Date locationTime = new Date(location.getTime());
            backupPoint = new BackupPoint(walk.id, location.getLatitude(), location.getLongitude(), now, locationTime);
            Log.d(TAG, "Saving BackupPoint in case we end the walk with 0 accurate Points.");
            mWalkDao.insertBackupPoint(backupPoint);
          } else {
            Log.d(TAG, "We already have a backup point, not saving another one.");
          }
        }
      }
    });
  }

  /**
   * Synchronous; called from the location task, which already runs on the executor.
   */
  public void insertPoint(Point point) {
    mWalkDao.insertPoint(point);
  }

  /**
   * Stores the server id against the local walk UUID on the caller's thread.
   */
  public void saveRemoteIdForWalk(Long id, UUID walkId) {
    mWalkDao.saveRemoteIdForWalk(id, walkId);
  }

  public void markPointsAsSaved(List<Point> points) {
    // Only the ids are passed to the DAO; an empty list gives an empty id list.
    List pointIds = Stream.of(points).map(p -> p.id).toList();
    mWalkDao.markPointsAsSaved(pointIds);
  }

  /**
   * Each list may be null, and a null list is skipped. All checklist rows marked in one call share
   * the single timestamp taken here.
   */
  public void markEventsAsSaved(List<PooWithPets> poosWithPets, List<PeeWithPets> peesWithPets, List<PetOnWalkWithPet> petsOnWalkWithPet) {
    Date now = new Date();
    if (poosWithPets != null) {
      List pooIds = Stream.of(poosWithPets).map(pwp -> pwp.poo.pooId).toList();
      mWalkDao.markPoosAsSaved(pooIds);
    }
    if (peesWithPets != null) {
      List peeIds = Stream.of(peesWithPets).map(pwp -> pwp.pee.peeId).toList();
      mWalkDao.markPeesAsSaved(peeIds);
    }
    if (petsOnWalkWithPet != null) {
      for (PetOnWalkWithPet petOnWalkWithPet : petsOnWalkWithPet) {
        // Checklist state is keyed by pet and walk, so each pet on the walk is marked with its own
        // call.
        mWalkDao.markChecklistAsSaved(petOnWalkWithPet.pet.petId, petOnWalkWithPet.pow.walkId, now);
      }
    }
  }

  /**
   * Synchronous, like the other mark helpers.
   */
  public void markNoteAsSaved(UUID noteId) {
    mWalkDao.markNoteAsSaved(noteId);
  }

  /**
   * Local and remote sync completion are separate flags, each set synchronously for the walk UUID.
   */
  public void markWalkLocalSyncComplete(UUID walkId) {
    mWalkDao.markWalkLocalSyncComplete(walkId);
  }

  public void markWalkRemoteSyncComplete(UUID walkId) {
    mWalkDao.markWalkRemoteSyncComplete(walkId);
  }

  /**
   * Queued deletion; the caller returns before the walk is gone, and no upload is started.
   */
  public void deleteWalk(Walk walk) {
    JalveRiaDatabase.databaseWriteExecutor.execute(() -> {
      mWalkDao.delete(walk);
    });
  }

  /**
   * Cancels by id only, so walk.id must be non-null; the log line dereferences it first.
   */
  public void cancelWalkInProgress(Walk walk) {
    JalveRiaDatabase.databaseWriteExecutor.execute(() -> {
      Log.d(TAG, "Cancelling walk " + walk.id.toString());
      mWalkDao.cancelWalk(walk.id);
    });
  }

  /**
   * Dispatches on the concrete type: photos and videos are deleted by guid, the rest by their own
   * id. A Taggable of any other type matches no branch and nothing happens. No upload is started.
   */
  public void deleteTaggable(Taggable taggable) {
    if (taggable instanceof Poo) {
      JalveRiaDatabase.databaseWriteExecutor.execute(() -> {
        mWalkDao.deletePoo(((Poo) taggable).pooId);
      });
    } else if (taggable instanceof Pee) {
      JalveRiaDatabase.databaseWriteExecutor.execute(() -> {
        mWalkDao.deletePee(((Pee) taggable).peeId);
      });
    } else if (taggable instanceof Note) {
      JalveRiaDatabase.databaseWriteExecutor.execute(() -> {
        mWalkDao.deleteNote(((Note) taggable).noteId);
      });
    } else if (taggable instanceof Photo) {
      JalveRiaDatabase.databaseWriteExecutor.execute(() -> {
        mWalkDao.deletePhoto(((Photo) taggable).guid);
      });
    } else if (taggable instanceof Video) {
      JalveRiaDatabase.databaseWriteExecutor.execute(() -> {
        mWalkDao.deleteVideo(((Video) taggable).guid);
      });
    }
  }

  /**
   * User data is cleared and the Flutter engine torn down synchronously on the caller's thread,
   * while the database wipe is only queued, so the tables may still hold data when this returns.
   */
  public void deleteAllData() {
    UserDataStore.clearUserData(mApplication);
    JalveRiaApplication.getInstance().tearDownFlutterEngine();
    JalveRiaDatabase.databaseWriteExecutor.execute(() -> {
      mWalkDao.deleteAllData();
    });
  }

  /**
   * maxRecords is passed to the DAO query as the limit on how many recent walks are returned.
   */
  public LiveData<List<WalkWithPetsAndTaggables>> getRecentWalkWPTsLD(int maxRecords) {
    return mWalkDao.getRecentWalkWPTsLD(maxRecords);
  }

  /**
   * Both id lists hold boxed Long values, so contains compares by value. Example: stored tags {1,
   * 2} and new pets {2, 3} delete the cross-ref for 1, insert one for 3, mark the poo unsaved and
   * save its walk. The same set in any order writes nothing; an empty pet list removes every tag.
   */
  public void updateTagsPoo(Poo poo, List<Pet> pets) {
      JalveRiaDatabase.databaseWriteExecutor.execute(() -> {
        List<PetPooCrossRef> oldCrossRefs = mWalkDao.getPetPooCrossRefs(poo.pooId);
        ArrayList<Long> oldPetIds = new ArrayList<>();
        for (PetPooCrossRef oldCrossRef : oldCrossRefs) {
          oldPetIds.add(new Long(oldCrossRef.petId));
        }
        ArrayList<Long> newPetIds = new ArrayList<>();
        for (Pet pet : pets) {
          newPetIds.add(new Long(pet.petId));
        }
        // No need to delete/insert any cross-refs if the tags were not updated
        boolean tagsChanged = false;

        // Delete cross-refs that are no longer associated
        for (PetPooCrossRef oldCrossRef : oldCrossRefs) {
          if (!newPetIds.contains(new Long(oldCrossRef.petId))) {
            mWalkDao.deletePetPooCrossRef(oldCrossRef.petId, oldCrossRef.pooId);
            tagsChanged = true;
          }
        }
        // Insert new cross-refs
          for (Long newPetId : newPetIds) {
            if (!oldPetIds.contains(newPetId)) {
              PetPooCrossRef petPooCrossRef = new PetPooCrossRef();
              petPooCrossRef.pooId = poo.pooId;
              petPooCrossRef.petId = newPetId.longValue();
              mWalkDao.insertPooPetRef(petPooCrossRef);
              tagsChanged = true;
            }
          }

          if (tagsChanged) {
            mWalkDao.markPooUnsaved(poo.pooId);
            // Runs on the executor, so the UUID overload queues another task that loads the walk
            // after these writes.
            trySaveWalkOnMainThread(poo.walkId);
          }
        });
    }

  /**
   * Same diff as updateTagsPoo, keyed by peeId: stored pets missing from the new list lose their
   * cross-ref, new pets gain one, and only a change marks the pee unsaved and saves its walk.
   */
  public void updateTagsPee(Pee pee, List<Pet> pets) {
      JalveRiaDatabase.databaseWriteExecutor.execute(() -> {
        List<PetPeeCrossRef> oldCrossRefs = mWalkDao.getPetPeeCrossRefs(pee.peeId);
        ArrayList<Long> oldPetIds = new ArrayList<>();
        for (PetPeeCrossRef oldCrossRef : oldCrossRefs) {
          oldPetIds.add(new Long(oldCrossRef.petId));
        }
        ArrayList<Long> newPetIds = new ArrayList<>();
        for (Pet pet : pets) {
          newPetIds.add(new Long(pet.petId));
        }
        boolean tagsChanged = false;
        for (PetPeeCrossRef oldCrossRef : oldCrossRefs) {
          if (!newPetIds.contains(new Long(oldCrossRef.petId))) {
            mWalkDao.deletePetPeeCrossRef(oldCrossRef.petId, oldCrossRef.peeId);
            tagsChanged = true;
          }
        }
        for (Long newPetId : newPetIds) {
          if (!oldPetIds.contains(newPetId)) {
            PetPeeCrossRef petPeeCrossRef = new PetPeeCrossRef();
            petPeeCrossRef.peeId = pee.peeId;
            petPeeCrossRef.petId = newPetId.longValue();
            mWalkDao.insertPeePetRef(petPeeCrossRef);
            tagsChanged = true;
          }
        }

        if (tagsChanged) {
          mWalkDao.markPeeUnsaved(pee.peeId);
          trySaveWalkOnMainThread(pee.walkId);
        }
      });
    }

  /**
   * Same diff keyed by noteId; a changed tag set marks the note unsaved, the same flag updateNote
   * sets for a text change.
   */
  public void updateTagsNote(Note note, List<Pet> pets) {
      JalveRiaDatabase.databaseWriteExecutor.execute(() -> {
        List<PetNoteCrossRef> oldCrossRefs = mWalkDao.getPetNoteCrossRefs(note.noteId);
        ArrayList<Long> oldPetIds = new ArrayList<>();
        for (PetNoteCrossRef oldCrossRef : oldCrossRefs) {
          oldPetIds.add(new Long(oldCrossRef.petId));
        }
        ArrayList<Long> newPetIds = new ArrayList<>();
        for (Pet pet : pets) {
          newPetIds.add(new Long(pet.petId));
        }
        boolean tagsChanged = false;
        for (PetNoteCrossRef oldCrossRef : oldCrossRefs) {
          if (!newPetIds.contains(new Long(oldCrossRef.petId))) {
            mWalkDao.deletePetNoteCrossRef(oldCrossRef.petId, oldCrossRef.noteId);
            tagsChanged = true;
          }
        }
        for (Long newPetId : newPetIds) {
          if (!oldPetIds.contains(newPetId)) {
            PetNoteCrossRef petNoteCrossRef = new PetNoteCrossRef();
            petNoteCrossRef.noteId = note.noteId;
            petNoteCrossRef.petId = newPetId.longValue();
            mWalkDao.insertNotePetRef(petNoteCrossRef);
            tagsChanged = true;
          }
        }

        if (tagsChanged) {
          mWalkDao.markNoteUnsaved(note.noteId);
          trySaveWalkOnMainThread(note.walkId);
        }
      });
    }

  /**
   * Same diff, but photos are keyed by guid rather than a numeric id, both for the cross-refs and
   * for the unsaved mark.
   */
  public void updateTagsPhoto(Photo photo, List<Pet> pets) {
      JalveRiaDatabase.databaseWriteExecutor.execute(() -> {
        List<PetPhotoCrossRef> oldCrossRefs = mWalkDao.getPetPhotoCrossRefs(photo.guid);
        ArrayList<Long> oldPetIds = new ArrayList<>();
        for (PetPhotoCrossRef oldCrossRef : oldCrossRefs) {
          oldPetIds.add(new Long(oldCrossRef.petId));
        }
        ArrayList<Long> newPetIds = new ArrayList<>();
        for (Pet pet : pets) {
          newPetIds.add(new Long(pet.petId));
        }
        boolean tagsChanged = false;
        for (PetPhotoCrossRef oldCrossRef : oldCrossRefs) {
          if (!newPetIds.contains(new Long(oldCrossRef.petId))) {
            mWalkDao.deletePetPhotoCrossRef(oldCrossRef.petId, oldCrossRef.guid);
            tagsChanged = true;
          }
        }
        for (Long newPetId : newPetIds) {
          if (!oldPetIds.contains(newPetId)) {
            PetPhotoCrossRef petPhotoCrossRef = new PetPhotoCrossRef();
            petPhotoCrossRef.guid = photo.guid;
            petPhotoCrossRef.petId = newPetId.longValue();
            mWalkDao.insertPhotoPetRef(petPhotoCrossRef);
            tagsChanged = true;
          }
        }

        if (tagsChanged) {
          mWalkDao.markPhotoUnsaved(photo.guid);
          trySaveWalkOnMainThread(photo.walkId);
        }
      });
    }

  /**
   * Same diff keyed by the video guid; only a real change marks the video unsaved and uploads its
   * walk.
   */
  public void updateTagsVideo(Video video, List<Pet> pets) {
      JalveRiaDatabase.databaseWriteExecutor.execute(() -> {
        List<PetVideoCrossRef> oldCrossRefs = mWalkDao.getPetVideoCrossRefs(video.guid);
        ArrayList<Long> oldPetIds = new ArrayList<>();
        for (PetVideoCrossRef oldCrossRef : oldCrossRefs) {
          oldPetIds.add(new Long(oldCrossRef.petId));
        }
        ArrayList<Long> newPetIds = new ArrayList<>();
        for (Pet pet : pets) {
          newPetIds.add(new Long(pet.petId));
        }
        boolean tagsChanged = false;
        for (PetVideoCrossRef oldCrossRef : oldCrossRefs) {
          if (!newPetIds.contains(new Long(oldCrossRef.petId))) {
            mWalkDao.deletePetVideoCrossRef(oldCrossRef.petId, oldCrossRef.guid);
            tagsChanged = true;
          }
        }
        for (Long newPetId : newPetIds) {
          if (!oldPetIds.contains(newPetId)) {
            PetVideoCrossRef petVideoCrossRef = new PetVideoCrossRef();
            petVideoCrossRef.guid = video.guid;
            petVideoCrossRef.petId = newPetId.longValue();
            mWalkDao.insertVideoPetRef(petVideoCrossRef);
            tagsChanged = true;
          }
        }

        if (tagsChanged) {
          mWalkDao.markVideoUnsaved(video.guid);
          trySaveWalkOnMainThread(video.walkId);
        }
      });
    }



}
