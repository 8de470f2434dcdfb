package com.jalveria.android.util;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.jalveria.android.model.PetOnWalkWithPet;
import com.jalveria.android.model.WalkWithPetsOnWalk;
import com.jalveria.android.model.entity.Pet;

import java.util.Date;
import java.util.List;

public class PetUtil {

    /**
     * The pets of these entries, in the same order; entries whose pet row is gone are left out.
     */
    public static List<Pet> petsOnWalkToPets(List<PetOnWalkWithPet> petsOnWalk) {
        return Stream.of(petsOnWalk).filter(pow -> pow.pet != null).map(pow -> pow.pet).toList();
    }

    /**
     * Names of the walk's pets, comma separated, e.g. "Rex, Bella". With a dateTime only the pets
     * walking at that time are named; null names them all.
     */
    public static String getPetsOnWalkStr(WalkWithPetsOnWalk walk, Date dateTime) {
        return Stream.of(petsOnWalkToPets(walk.findPetsWalkingAtTime(dateTime)))
                .map(pet -> pet.name)
                .collect(Collectors.joining(", "));
    }
}
