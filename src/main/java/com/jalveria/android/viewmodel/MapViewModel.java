/*
 * Exposes walk data for a map screen and turns user actions during a walk into repository writes,
 * building on the pet and walk repositories set up by PetListViewModel. Most methods hand a walk
 * id or a callback straight to the walk repository, which answers with LiveData or through the
 * callback. The logic kept here is choosing which pets new taggables are tagged with, editing a
 * pet's newline-separated checklist, and cancelling a walk, which marks it cancelled and then ends
 * it through the inherited endWalk.
 */
package com.jalveria.android.viewmodel;

import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;

import com.jalveria.android.callback.ICallback;
import com.jalveria.android.model.PetOnWalkWithPet;
import com.jalveria.android.model.Taggable;
import com.jalveria.android.model.WalkAll;
import com.jalveria.android.model.WalkWithPetsAndTaggables;
import com.jalveria.android.model.WalkWithPetsOnWalk;
import com.jalveria.android.model.entity.Note;
import com.jalveria.android.model.entity.Pee;
import com.jalveria.android.model.entity.Pet;
import com.jalveria.android.model.entity.Photo;
import com.jalveria.android.model.entity.Point;
import com.jalveria.android.model.entity.Poo;
import com.jalveria.android.model.entity.Video;
import com.jalveria.android.model.entity.Walk;
import com.jalveria.android.repository.PhotoRepository;
import com.jalveria.android.util.Log;
import com.jalveria.android.util.PetUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class MapViewModel extends PetListViewModel {
    private static final String TAG = MapViewModel.class.getSimpleName();
    public boolean mIsSaving = false;

    protected PhotoRepository mPhotoRepository;

    public MapViewModel(Application application) {
        super(application);
        mPhotoRepository = new PhotoRepository(application);
    }

    public LiveData<WalkWithPetsAndTaggables> getWalkWithPetsAndTaggables(UUID guid) {
        return mWalkRepository.getWalkWithPetsAndTaggables(guid);
    }

    public LiveData<WalkWithPetsAndTaggables> getCurrentWalkWithPetsAndTaggables() {
        return mWalkRepository.getCurrentWalkWithPetsAndTaggables();
    }

    public void getCurrentWalkWithPetsAndTaggables(ICallback callback) {
        mWalkRepository.getCurrentWalkAll(callback);
    }

    public LiveData<WalkAll> getCurrentWalkAllLD() {
        return mWalkRepository.getCurrentWalkAllLD();
    }

    public void getCurrentWalkAll(ICallback callback) {
        mWalkRepository.getCurrentWalkAll(callback);
    }

    public LiveData<List<Point>> getCurrentPoints() {
        return mWalkRepository.getCurrentPointsLD();
    }

    public LiveData<WalkAll> getWalkAll(UUID walkId) {
        return mWalkRepository.getWalkAllLD(walkId);
    }

    public void getPetsByIds(List<? extends Number> ids, ICallback callback) {
        mPetRepository.getPetsByIds(ids, callback);
    }

    public void startWalkForPets(List<Pet> petsToWalk, ICallback callback) {
        mPetRepository.startWalkForPets(petsToWalk, callback);
    }




    /**
     * The checklist is stored as one newline-separated string of checked items, and a null or
     * empty checklist counts as nothing checked. Checking an item adds it only once. Unchecking
     * removes its first occurrence. For example, "a\nb" with "c" checked becomes "a\nb\nc".
     */
    public void checkItemForPetOnWalk(String item, PetOnWalkWithPet powWP, boolean isChecked) {
        ArrayList<String> checkedItems = new ArrayList<>();
        if (!TextUtils.isEmpty(powWP.pow.checklist)) {
            checkedItems.addAll(Arrays.asList(powWP.pow.checklist.trim().split("\n")));
        }
        if (isChecked) {
            if (!checkedItems.contains(item)) {
                checkedItems.add(item);
            }
        } else {
            checkedItems.remove(item);
        }
        // Joining an empty list gives an empty string, so unchecking the last item leaves an empty
        // checklist rather than null: "a" with "a" unchecked becomes "".
        powWP.pow.checklist = TextUtils.join("\n", checkedItems);
        // The timestamp changes on every call, even when checking an already-checked item leaves
        // the list the same.
        powWP.pow.checklistLastUpdated = new Date();
        // The caller's powWP is changed in place, and its PetOnWalk is then written back through
        // the walk repository.
        mWalkRepository.updatePetOnWalk(powWP.pow);
    }

    /**
     * Inserts every taggable in the list with one shared set of tagged pets. Needs at least one
     * taggable, because get(0) on an empty list throws.
     */
    public void saveTaggable(ArrayList<Taggable> taggables, WalkWithPetsAndTaggables walkWPtags, ArrayList<Pet> petsTaggedByUser) {
        ArrayList<Pet> petsTagged = new ArrayList<>();
        // Only the first taggable's dateTime is used, so a batch taken at different times is
        // tagged as if all were taken at the first one's time.
        Taggable aTaggable = taggables.get(0);
        // With no pets picked by the user, the pets are inferred: a pee logged when the walk
        // reports only pet A walking is tagged with pet A alone, and if the walk reports no pet
        // walking then, every pet on the walk is tagged.
        if (petsTaggedByUser.size() == 0) {
            Log.d(TAG, "Tagging all pets that were on the walk at the time:");
            List<Pet> petsByTime = PetUtil.petsOnWalkToPets(walkWPtags.findPetsWalkingAtTime(aTaggable.dateTime));
            if (petsByTime.size() != 0) {
                petsTagged.addAll(petsByTime);
            } else {
                // if there aren't any pets walking at the time a poo/pee was done,
                // find all walking pets anyway.
                List<Pet> petsOnWalk = PetUtil.petsOnWalkToPets(walkWPtags.petsOnWalk);
                petsTagged.addAll(petsOnWalk);
            }
        } else {
            // The caller's own list object is handed on to the repository, not a copy.
            petsTagged = petsTaggedByUser;
        }
        String tagLog = null;
        for (Pet pet: petsTagged) {
            if (tagLog == null) {
                tagLog = pet.toString();
            } else {
                tagLog += ", " + pet.toString();
            }
        }
        Log.d(TAG, tagLog);
        // Each taggable goes to the insert method for its concrete type, and one matching none of
        // these five types is not inserted. Notes are also given the walk itself.
        for (Taggable taggable : taggables) {
            if (taggable instanceof Photo) {
                mWalkRepository.insertPhoto((Photo) taggable,
                        petsTagged);
            } else if (taggable instanceof Video) {
                mWalkRepository.insertVideo((Video) taggable,
                        petsTagged);
            } else if (taggable instanceof Poo) {
                mWalkRepository.insertPoo((Poo) taggable, petsTagged);
            } else if (taggable instanceof Pee) {
                mWalkRepository.insertPee((Pee) taggable, petsTagged);
            } else if (taggable instanceof Note) {
                mWalkRepository.insertNote((Note) taggable, petsTagged,
                        walkWPtags.walk);
            }
        }
    }

    public void findUnsavedFinishedWalks(ICallback callback) {
        mWalkRepository.findUnsavedFinishedWalks(callback);
    }

    public void deleteWalk(Walk walk) {
        mWalkRepository.deleteWalk(walk);
    }

    public void retrySaveWalk(WalkAll walkAll) {
        mWalkRepository.trySaveWalk(walkAll);
    }

    /**
     * The cancelled flag is set and saved before endWalk records the end time and stops position
     * tracking. A null walk only logs a warning.
     */
    public void cancelWalk(WalkWithPetsOnWalk walkWPOW) {
        if (walkWPOW != null) {
            // cancel walk
            walkWPOW.walk.cancelled = true;
            mWalkRepository.cancelWalkInProgress(walkWPOW.walk);
            // set the time the walk ends
            endWalk(walkWPOW, new Date());
        } else {
            Log.w(TAG, "Null walk!  Can't delete.");
        }
    }
}
