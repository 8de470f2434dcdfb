/*
 * A checklist header row for one pet. Its name and id both come from the pet, and it can never be
 * checked.
 */
package com.jalveria.android.model;

import com.jalveria.android.interfaces.CheckListItem;
import com.jalveria.android.model.entity.Pet;

public class CheckListHeader implements CheckListItem {
    private Pet pet;

    public CheckListHeader(Pet pet) {
        this.pet = pet;
    }

    public String getName() {
        return pet.name;
    }

    @Override
    public long getPetId() {
        return pet.petId;
    }

    public Pet getPet() {
        return pet;
    }

    /**
     * Left empty on purpose, so a header stays unchecked whatever a caller passes.
     */
    public void setIsChecked(boolean isChecked) {

    }

    public boolean IsChecked() {
        return false;
    }

    public boolean isHeader() {
        return true;
    }

}
