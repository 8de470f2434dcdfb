/*
 * A Room relation holder that loads a walk together with its pet-on-walk rows, matching the walk's
 * id column to each row's walkId. It answers which pets were on the walk, either at a given moment
 * or still walking. Each lookup streams over petsOnWalk. The taggable-pet queries first filter
 * rows and then turn them into pets through PetUtil.
 */
package com.jalveria.android.model;

import androidx.room.Embedded;
import androidx.room.Relation;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.jalveria.android.model.entity.Pet;
import com.jalveria.android.model.entity.PetOnWalk;
import com.jalveria.android.model.entity.Walk;
import com.jalveria.android.util.PetUtil;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class WalkWithPetsOnWalk implements Serializable {
    @Embedded
    public Walk walk;
    @Relation(parentColumn = "id", entityColumn = "walkId", entity = PetOnWalk.class)
    public List<PetOnWalkWithPet> petsOnWalk;

    /**
     * For an ongoing walk it matches the pet's row with a null endDateTime; otherwise it matches a
     * row whose endDateTime is set. The first match in list order wins, and an empty Optional
     * means no row fits.
     */
    public Optional<PetOnWalkWithPet> findPetOnWalkStatus(Pet pet, boolean isWalkOngoing) {
        return Stream.of(petsOnWalk).filter(petOnWalk -> {
            if (isWalkOngoing) {
                return petOnWalk.pow.petId == pet.petId && petOnWalk.pow.endDateTime == null;
            } else {
                return petOnWalk.pow.petId == pet.petId && petOnWalk.pow.endDateTime != null;
            }
        }).findFirst();
    }

    /**
     * Returns the first row with that pet id, whether or not it has ended.
     */
    public Optional<PetOnWalkWithPet> findPetOnWalk(long petId) {
        return Stream.of(petsOnWalk).filter(petOnWalkWithPet -> petOnWalkWithPet.pow.petId == petId).findFirst();
    }

    public List<PetOnWalkWithPet> findPetsStillWalking() {
        return Stream.of(petsOnWalk).filter(petOnWalkWithPet -> !petOnWalkWithPet.pow.isEnded()).toList();
    }

    public List<PetOnWalkWithPet> findPetsWalkingAtTime(Date dateTime) {
        return findPetsWalkingAtTime(this.petsOnWalk, dateTime);
    }

    /**
     * A row matches when it started at or before dateTime and has either not ended or ended at or
     * after it; both ends are inclusive. Rows with no start time are dropped. For example, a start
     * of 10:00 and end of 10:30 matches 10:30 but not 10:31. A null dateTime returns every row in
     * a new list.
     */
    public static List<PetOnWalkWithPet> findPetsWalkingAtTime(List<PetOnWalkWithPet> petsOnWalk, Date dateTime) {
        if (dateTime != null) {
            return Stream.of(petsOnWalk)
                    .filter(petOnWalkWithPet -> petOnWalkWithPet.pow.startDateTime != null
                            && petOnWalkWithPet.pow.startDateTime.getTime() <= dateTime.getTime()
                            && (!petOnWalkWithPet.pow.isEnded() || petOnWalkWithPet.pow.endDateTime.getTime() >= dateTime.getTime()))
                    .toList();
        } else {
            return Stream.of(petsOnWalk).toList();
        }
    }

    /**
     * Uses the rows active at dateTime, or all rows when dateTime is null.
     */
    public List<Pet> findPetsTaggable(Date dateTime) {
        return PetUtil.petsOnWalkToPets(findPetsWalkingAtTime(dateTime));
    }

    public List<Pet> findPetsTaggable() {
        List<PetOnWalkWithPet> petsStillWalking = findPetsStillWalking();
        // If no pets are still walking or the walk has an end time,
        // use all pets of the walk, else use the pets still walking
        List<PetOnWalkWithPet> pets = petsStillWalking.size() == 0 || this.walk.endDateTime != null
                ? this.petsOnWalk : petsStillWalking;
        return PetUtil.petsOnWalkToPets(pets);
    }
}
