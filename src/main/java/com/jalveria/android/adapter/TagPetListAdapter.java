/*
 * Rows follow taggablePets in order, and a row counts as selected when List.contains, and so
 * Pet.equals, finds the pet in the selected list. Both lists are held by reference, so after the
 * caller changes the selection, notifyDataSetChanged redraws the rows with the new marks.
 */
package com.jalveria.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalveria.android.R;
import com.jalveria.android.model.entity.Pet;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the pets that can be tagged, one per pet in the given order. Pets in the selected list
 * show checked and highlighted; the dialog keeps that list in step with its taps.
 */
public class TagPetListAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<Pet> mTaggablePets;
    private final ArrayList<Pet> mSelectedPets;

    public TagPetListAdapter(Context context, List<Pet> taggablePets, ArrayList<Pet> selectedPets) {
        mContext = context;
        mTaggablePets = taggablePets;
        mSelectedPets = selectedPets;
    }

    @Override
    public int getCount() {
        return mTaggablePets.size();
    }

    @Override
    public Object getItem(int position) {
        return mTaggablePets.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The pet's id serves as row id, so it stays with the pet if the order changes.
        return mTaggablePets.get(position).petId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.tag_pet_cell, parent, false);
        }
        Pet pet = mTaggablePets.get(position);
        // A linear search of the selected list, made once for each row drawn.
        boolean selected = mSelectedPets.contains(pet);
        ((TextView) convertView.findViewById(R.id.tag_pet_name)).setText(pet.name);
        // INVISIBLE keeps the checkmark's space so names stay aligned.
        convertView.findViewById(R.id.select_dog_checkmark).setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        // Set in both states because reused rows keep the previous row's colour.
        convertView.setBackgroundColor(mContext.getResources().getColor(selected ? R.color.dl_row_highlight : R.color.dl_button_text_white));
        return convertView;
    }
}
