/*
 * Gives callers access to stored pets and starts walks for them, over the Room pet and walk DAOs.
 * Writes and walk starts run on the database write executor and report back through ICallback on
 * that executor's thread. syncRemotePets reconciles the local pet table against a full remote list
 * by deleting, inserting and updating rows.
 */
package com.jalveria.android.repository;

import android.app.Application;

import androidx.lifecycle.LiveData;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.jalveria.android.callback.ICallback;
import com.jalveria.android.dao.JalveRiaDatabase;
import com.jalveria.android.dao.PetDao;
import com.jalveria.android.dao.WalkDao;
import com.jalveria.android.datastore.UserDataStore;
import com.jalveria.android.model.WalkAll;
import com.jalveria.android.model.WalkWithPetsAndTaggables;
import com.jalveria.android.model.entity.Pet;
import com.jalveria.android.service.WalkHttpService;
import com.jalveria.android.util.Log;
import com.google.common.base.Objects;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PetRepository {
    private static String TAG = "PetRepository";

    private PetDao mPetDao;
    private WalkDao mWalkDao;

    private Application mApplication;

    /**
     * Fetched once in the constructor, so every caller observes the same LiveData.
     */
    private LiveData<List<Pet>> mAllDogsLD;

    public PetRepository(Application application) {
        JalveRiaDatabase db = JalveRiaDatabase.getDatabase(application);
        mApplication = application;
        mPetDao = db.dogDao();
        mWalkDao = db.walkDao();

        mAllDogsLD = mPetDao.getAllPetsLD();
    }

    public LiveData<List<Pet>> getAllPetsLD() {
        return mAllDogsLD;
    }

    /**
     * Queries on the calling thread, so call it from a background thread; syncRemotePets relies on
     * this.
     */
    public List<Pet> getAllPets() {
        return mPetDao.getAllPets();
    }

    public void insert(Pet dog) {
        JalveRiaDatabase.databaseWriteExecutor.execute(() -> {
            mPetDao.insert(dog);
        });
    }

    /**
     * The callback receives the pet list on the executor thread, not the main thread.
     */
    public void getPetsByIds(List<? extends Number> dogIds, ICallback callback) {
        JalveRiaDatabase.databaseWriteExecutor.execute(() -> {
            callback.onSuccess(mPetDao.getPetsByIds(dogIds));
        });
    }

    public LiveData<List<Pet>> getPetsByIdsLD(List<Integer> ids) {
        return mPetDao.getPetsByIdsLD(ids);
    }

    public void startWalkForPets(List<Pet> dogs, ICallback callback) {
        JalveRiaDatabase.databaseWriteExecutor.execute(() -> {
            // Expects a current walk row to exist; a null result would throw in the filter below.
            WalkWithPetsAndTaggables currentWalk = mWalkDao.getCurrentWalkWithPetsAndTaggables();
            // Filter out dogs already on walk.
            List<Pet> dogsNotCurrentlyOnWalk = Stream.of(dogs).filter(dog ->
                    !currentWalk.findPetOnWalkStatus(dog, true).isPresent()
            ).collect(Collectors.toList());

            Date startDateTime = new Date();
            // Every pet started here shares one start time, and service type, appointment and GPS
            // mode are left null.
            mWalkDao.startWalkWithPets(dogsNotCurrentlyOnWalk, currentWalk.walk, startDateTime, UserDataStore.getCheckInMode(mApplication), null, null, null);

            // Fires whenever the input was non-empty, even if all pets were filtered out. For
            // example, two pets already on the walk yield onSuccess with an empty list.
            if (!dogs.isEmpty() && callback != null) {
                callback.onSuccess(dogsNotCurrentlyOnWalk);
            }
        });
    }

    public void startWalkForPet(Pet pet, Integer serviceTypeId, Integer appointmentId, String gpsMode, ICallback callback) {
        JalveRiaDatabase.databaseWriteExecutor.execute(() -> {
            WalkWithPetsAndTaggables currentWalk = mWalkDao.getCurrentWalkWithPetsAndTaggables();
            Date startDateTime = new Date();

            boolean checkInMode;
            // An explicit gpsMode decides the mode: only "VISIT" means check-in. Otherwise the
            // stored user setting is used.
            if (gpsMode != null) {
                checkInMode = gpsMode.equals("VISIT");
            } else {
                checkInMode = UserDataStore.getCheckInMode(mApplication);
            }

            // Read before the DAO call, because that call receives the same walk object and may
            // set its start time.
            boolean isNewWalk = currentWalk.walk.startDateTime == null;
            mWalkDao.startWalkWithPet(pet, currentWalk.walk, startDateTime, checkInMode, serviceTypeId, appointmentId, gpsMode);

            // The full walk is re-read after the insert so the HTTP save includes the rows just
            // written.
            if (isNewWalk) {
                WalkAll startedWalk = mWalkDao.getCurrentWalkAll();
                WalkHttpService.getInstance(mApplication).trySaveWalk(startedWalk);
            }

            if (callback != null) {
                callback.onSuccess(callback);
            }
        });
    }

    /**
     * Synchronized so two reconciliations can't interleave their reads and writes. It runs on the
     * calling thread, and each remote pet is matched to a local pet by petId with nested loops.
     */
    public synchronized void syncRemotePets(List<Pet> petsFromRemote) {
        final List<Pet> localPets = getAllPets();

        List<Pet> petsForDelete = new ArrayList<>();
        List<Pet> petsForInsert = new ArrayList<>();
        List<Pet> petsForUpdate = new ArrayList<>();

        for (Pet remotePet : petsFromRemote) {
            Pet maybeLocalPet = null;
            for (Pet localPet : localPets) {
                if (localPet.petId == remotePet.petId) {
                    maybeLocalPet = localPet;
                    break;
                }
            }

            if (maybeLocalPet != null) {
                boolean dirty = false;

                if (!Objects.equal(maybeLocalPet.petId, remotePet.petId)) {
                    dirty = true;
                    Log.d(TAG, "id changed.");
                }
                if (!Objects.equal(maybeLocalPet.name, remotePet.name)) {
                    dirty = true;
                    Log.d(TAG, "name changed.");
                }
                if (!Objects.equal(maybeLocalPet.breed, remotePet.breed)) {
                    dirty = true;
                    Log.d(TAG, "breed changed.");
                }
                if (!Objects.equal(maybeLocalPet.male, remotePet.male)) {
                    dirty = true;
                    Log.d(TAG, "male changed.");
                }
                if (!Objects.equal(maybeLocalPet.ownerName, remotePet.ownerName)) {
                    dirty = true;
                    Log.d(TAG, "ownerName changed.");
                }
                if (!Objects.equal(maybeLocalPet.address, remotePet.address)) {
                    dirty = true;
                    Log.d(TAG, "address changed.");
                }
                if (!Objects.equal(maybeLocalPet.checklist, remotePet.checklist)) {
                    dirty = true;
                    Log.d(TAG, "checklist changed.");
                }
                if (!Objects.equal(maybeLocalPet.pic, remotePet.pic)) {
                    dirty = true;
                    Log.d(TAG, "pic changed.");
                }

                // Only a pet whose fields differ is rewritten, and the remote copy replaces the
                // local one.
                if (dirty) {
                    petsForUpdate.add(remotePet);
                }
            } else {
                petsForInsert.add(remotePet);
            }
        }

        // Any local pet whose petId is absent from the remote list is scheduled for deletion.
        for (Pet localPet : localPets) {
            boolean foundInRemote = false;
            for (Pet remotePet : petsFromRemote) {
                if (remotePet.petId == localPet.petId) {
                    foundInRemote = true;
                    break;
                }
            }
            if (!foundInRemote) {
                petsForDelete.add(localPet);
            }
        }

        // Deletes run first, then inserts, then updates. For example, local {1,2} and remote {2,3}
        // with pet 2 renamed gives delete 1, insert 3, update 2.
        for (Pet pet : petsForDelete) {
            Log.d(TAG, "Deleting: " + pet);
            mPetDao.delete(pet);
        }
        for (Pet pet : petsForInsert) {
            Log.d(TAG, "Inserting: " + pet);
            mPetDao.insert(pet);
        }
        for (Pet pet : petsForUpdate) {
            Log.d(TAG, "Updating: " + pet);
            mPetDao.update(pet);
        }
    }

}
