package com.jalveria.android.dao;

import androidx.lifecycle.LiveData;

import com.jalveria.android.model.entity.Pet;

import java.util.List;

/**
 * The account's pets. Insert replaces a pet with the same petId.
 */
public interface PetDao extends BaseDao<Pet> {

    LiveData<List<Pet>> getAllPetsLD();

    List<Pet> getAllPets();

    /**
     * Pets whose petId is in ids; ids that match no pet are skipped.
     */
    List<Pet> getPetsByIds(List<? extends Number> ids);

    LiveData<List<Pet>> getPetsByIdsLD(List<? extends Number> ids);
}
