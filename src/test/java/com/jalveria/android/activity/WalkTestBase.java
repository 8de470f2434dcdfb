package com.jalveria.android.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.*;

import androidx.fragment.app.FragmentActivity;

import com.jalveria.android.AppHarness;
import com.jalveria.android.R;
import com.jalveria.android.ServerAccount;
import com.jalveria.android.fragment.TagPetDialogFragment;
import com.jalveria.android.model.WalkAll;
import com.jalveria.android.model.entity.*;
import com.jalveria.android.repository.PetRepository;
import com.jalveria.android.repository.WalkRepository;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.*;

/** A new account on the stand-in server with dogs, and walks stored through the repositories as the app joins them. */
abstract class WalkTestBase extends AppHarness {

    /** The signed-in account's dogs on the device. */
    protected final List<Pet> dogs = new ArrayList<>();

    protected static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Starts the current walk with these dogs; returns its id. */
    protected static UUID startWalk(Pet... pets) {
        new PetRepository(app()).startWalkForPets(Arrays.asList(pets), null);
        settle();
        return onDb(() -> walks().getCurrentWalk().id);
    }

    /** Route points one minute apart, going north. */
    protected static void addPoints(UUID walkId, double... lats) {
        for (int i = 0; i < lats.length; i++) {
            Point point = new Point(walkId, lats[i], -122.0, minutesIn(walkId, i), minutesIn(walkId, i));
            onDb(() -> { walks().insertPoint(point); return null; });
        }
    }

    /** Signed in with Rex and Bella, offline: their walk with 3 points, a pee of Rex, a poo of Bella, a note of both. */
    protected UUID walkWithTags() throws Exception {
        dogs.addAll(new ServerAccount("Rex", "Bella").signIn().dogsOnDevice());
        setOnline(false);
        UUID walkId = startWalk(dogs.get(0), dogs.get(1));
        addPoints(walkId, 45.0, 45.009, 45.018);
        Point mid = walkAll(walkId).points.get(1);
        walks().insertPee(new Pee(walkId, mid, minutesIn(walkId, 1)), dogs.subList(0, 1));
        walks().insertPoo(new Poo(walkId, mid, minutesIn(walkId, 2)), dogs.subList(1, 2));
        walks().insertNote(new Note(walkId, mid, minutesIn(walkId, 3), "Met a cat"), dogs);
        settle();
        return walkId;
    }

    /** Ends the walk the given minutes after its start, as the map's end button does. */
    protected static void endWalk(UUID walkId, int minutes) {
        walks().endWalk(onDb(() -> walks().getWalkWithPetsOnWalk(walkId)), minutesIn(walkId, minutes));
        settle();
    }

    protected static Date minutesIn(UUID walkId, int minutes) {
        return new Date(walkAll(walkId).walk.startDateTime.getTime() + 60000L * minutes);
    }

    protected static WalkRepository walks() {
        return new WalkRepository(app());
    }

    protected static WalkAll walkAll(UUID walkId) {
        return onDb(() -> walks().getWalkAll(walkId));
    }

    /** In the open note dialog, replaces the text and taps OK; returns the text it showed. */
    protected static String writeNote(FragmentActivity screen, String text) {
        settle();
        View dialog = screen.getSupportFragmentManager().findFragmentByTag("NoteDialogFragment").getView();
        EditText body = dialog.findViewById(R.id.note_text);
        String before = body.getText().toString();
        body.setText(text);
        dialog.findViewById(R.id.note_ok_button).performClick();
        settle();
        return before;
    }

    /** In the open dog chooser, taps the dog at this position and saves. */
    protected static void tapDogAndSave(FragmentActivity screen, int position) {
        settle();
        View chooser = screen.getSupportFragmentManager().findFragmentByTag(TagPetDialogFragment.TAG).getView();
        ListView pets = chooser.findViewById(R.id.listview);
        pets.performItemClick(pets.getAdapter().getView(position, null, pets), position, position);
        chooser.findViewById(R.id.btndialog).performClick();
        settle();
    }

    /** The walk with this guid as the stand-in server holds it, or null. */
    protected static JSONObject serverWalk(UUID walkId) {
        List<JSONObject> walks = ServerAccount.serverRows("walks", "guid", walkId);
        return walks.isEmpty() ? null : walks.get(0);
    }
}
