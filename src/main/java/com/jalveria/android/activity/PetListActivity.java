package com.jalveria.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.lifecycle.ViewModelProvider;

import com.annimon.stream.Optional;
import com.jalveria.android.R;
import com.jalveria.android.adapter.WalkPetListAdapter;
import com.jalveria.android.callback.ICallback;
import com.jalveria.android.model.PetOnWalkWithPet;
import com.jalveria.android.model.WalkWithPetsOnWalk;
import com.jalveria.android.model.entity.Pet;
import com.jalveria.android.service.PetService;
import com.jalveria.android.service.WalkHttpService;
import com.jalveria.android.util.Log;
import com.jalveria.android.util.PetComparator;
import com.jalveria.android.viewmodel.PetListViewModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The dogs of the account, walking ones first. Tapping a dog adds it to the current walk (which
 * starts the walk) or takes it off; the adapter does the dialogs and the navigation.
 */
public class PetListActivity extends JalveRiaActionBarActivity implements WalkPetListAdapter.PetListCallback {

    private static final String TAG = PetListActivity.class.getSimpleName();

    private PetListViewModel mPetListViewModel;
    private StickyListHeadersListView mListView;
    private EditText mSearchEditText;
    private WalkPetListAdapter mAdapter;
    private List<Pet> mPets;
    private WalkWithPetsOnWalk mWalkWithPetsOnWalk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pet_list);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.add_dogs);

        mListView = findViewById(R.id.pet_list_view);
        mSearchEditText = findViewById(R.id.search_dogs_edittext);

        mListView.setOnItemClickListener((parent, view, position, id) -> mAdapter.selectPosition(position, mListView));

        mSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                if (mAdapter != null) {
                    mAdapter.getFilter().filter(s.toString());
                }
            }
        });

        mPetListViewModel = new ViewModelProvider(this).get(PetListViewModel.class);
        mPetListViewModel.getAllPets().observe(this, pets -> {
            // Sorted as the adapter sorts its sections, so the search (which filters this list in
            // its own order) keeps the order too.
            mPets = new ArrayList<>(pets);
            Collections.sort(mPets, new PetComparator());
            buildList();
        });
        mPetListViewModel.getCurrentWalkWithPetsOnWalk().observe(this, walkWithPetsOnWalk -> {
            mWalkWithPetsOnWalk = walkWithPetsOnWalk;
            buildList();
        });
    }

    /**
     * A new adapter for each change of the pets or the walk, once both are known. The search text
     * in the box is applied again.
     */
    private void buildList() {
        if (mPets == null || mWalkWithPetsOnWalk == null) {
            return;
        }
        Log.d(TAG, "Building the list: " + mPets.size() + " dogs.");
        mAdapter = new WalkPetListAdapter(this, mPets, mWalkWithPetsOnWalk, this);
        mListView.setAdapter(mAdapter);
        if (mSearchEditText.getText().length() > 0) {
            mAdapter.getFilter().filter(mSearchEditText.getText().toString());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Brings in dogs added on the server or through NewDogActivity.
        if (WalkHttpService.isOnline(this)) {
            PetService.refreshDogList(getApplicationContext(), new ICallback() {
                @Override
                public void onSuccess(Object result) {
                    Log.d(TAG, "Dog list refreshed.");
                }

                @Override
                public void onFailure() {
                    Log.w(TAG, "Could not refresh the dog list.");
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_pet_list, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.pet_list_add_dog) {
            startActivity(new Intent(this, NewDogActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Returns false, so the adapter opens the map unless the pets page is pinned.
     */
    @Override
    public boolean addPet(Pet pet, WalkWithPetsOnWalk walkWithPetsOnWalk) {
        Log.d(TAG, "Adding " + pet + " to the walk.");
        mPetListViewModel.addPetToWalk(pet, walkWithPetsOnWalk);
        return false;
    }

    @Override
    public void removePet(Pet pet, WalkWithPetsOnWalk walkWithPetsOnWalk) {
        Optional<PetOnWalkWithPet> match = walkWithPetsOnWalk.findPetOnWalkStatus(pet, true);
        if (match.isPresent()) {
            // The end time is set here as well, not only on the database thread, so the adapter's
            // list and walk notification built right after this call no longer count the pet.
            match.get().pow.endDateTime = new Date();
            mPetListViewModel.removePetFromWalk(match.get().pow);
        }
    }

    @Override
    public void endWalk(WalkWithPetsOnWalk walkWithPetsOnWalk) {
        Log.d(TAG, "Ending the walk.");
        mPetListViewModel.endWalk(walkWithPetsOnWalk, new Date());
    }
}
