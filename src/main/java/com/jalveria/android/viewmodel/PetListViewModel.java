/*
 * Gives screens access to pets and walks through a pet repository and a walk repository, both
 * created in the constructor. The list of all pets, the current walk and its tracker are fetched
 * once there and shared by every caller, while per-walk queries ask the repository on each call.
 * Adding a pet refuses duplicates, and ending a walk saves the end time and then stops the
 * background position service.
 */
package com.jalveria.android.viewmodel;

import android.app.Application;
import android.content.Intent;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.jalveria.android.background.UpdatePositionService;
import com.jalveria.android.model.WalkWithPetsOnWalk;
import com.jalveria.android.model.entity.CurrentWalkTracker;
import com.jalveria.android.model.entity.Pet;
import com.jalveria.android.model.entity.PetOnWalk;
import com.jalveria.android.model.entity.Walk;
import com.jalveria.android.repository.PetRepository;
import com.jalveria.android.repository.WalkRepository;
import com.jalveria.android.util.Log;

import java.util.Date;
import java.util.List;
import java.util.UUID;

/*
    Act as a liaison between fragments/activities and the repositories
 */
public class PetListViewModel extends AndroidViewModel {
    private static final String TAG = PetListViewModel.class.getSimpleName();

    protected PetRepository mPetRepository;
    protected WalkRepository mWalkRepository;
    /**
     * Fetched once in the constructor, so every observer of getAllPets, getCurrentWalk and
     * getCurrentWalkTracker shares these same LiveData objects.
     */
    protected final LiveData<List<Pet>> mAllPets;
    protected final LiveData<Walk> mCurrentWalk;
    protected final LiveData<CurrentWalkTracker> mCurrentWalkTracker;

    public PetListViewModel(Application application) {
        super(application);
        mPetRepository = new PetRepository(application);
        mWalkRepository = new WalkRepository(application);
        mAllPets = mPetRepository.getAllPetsLD();
        mCurrentWalk = mWalkRepository.getCurrentWalkLD();
        mCurrentWalkTracker = mWalkRepository.getCurrentWalkTrackerLD();
    }

    public LiveData<List<Pet>> getAllPets() {
        return mAllPets;
    }

    public LiveData<Walk> getCurrentWalk() {
        return mCurrentWalk;
    }

    public LiveData<CurrentWalkTracker> getCurrentWalkTracker() {
        return mCurrentWalkTracker;
    }

    public LiveData<WalkWithPetsOnWalk> getWalkWithPetsOnWalk(UUID guid) {
        return mWalkRepository.getWalkWithPetsOnWalkLD(guid);
    }

    public LiveData<WalkWithPetsOnWalk> getCurrentWalkWithPetsOnWalk() {
        return mWalkRepository.getCurrentWalkWPOWLD();
    }

    public void insert(Pet pet) {
        mPetRepository.insert(pet);
    }

    public void addPetToWalk(Pet pet, WalkWithPetsOnWalk walkWithPetsOnWalk) {
        // A status already found for the pet means it is on this walk, so a repeat request is only
        // logged and the pet is not added a second time.
        if (!walkWithPetsOnWalk.findPetOnWalkStatus(pet, false).isPresent()) {
            mWalkRepository.addPetToWalk(pet, walkWithPetsOnWalk.walk);
        } else {
            Log.d(TAG, "Attempted to add " + pet + " to walk again.  Not allowed.");
        }
    }

    public void removePetFromWalk(PetOnWalk pow) {
        mWalkRepository.removePetFromWalk(pow);
    }

    public void endWalk( WalkWithPetsOnWalk walkWPOW, final Date endTime) {
        // save end time
        mWalkRepository.endWalk(walkWPOW, endTime);

        // stop the position tracking service
        Intent serviceIntent = new Intent(getApplication(), UpdatePositionService.class);
        // Stopping uses an explicit intent for UpdatePositionService. If the service is not
        // running, stopService has no effect.
        getApplication().stopService(serviceIntent);
    }
}
