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
import com.jalveria.android.fragment.TagPetDialogFragment;
import com.jalveria.android.model.WalkAll;
import com.jalveria.android.model.entity.*;
import com.jalveria.android.repository.PetRepository;
import com.jalveria.android.repository.WalkRepository;
import com.jalveria.android.service.PetService;
import com.jalveria.android.util.HttpUtil;
import com.jalveria.android.util.URLHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.URL;
import java.util.*;

/** A new account on the stand-in server with dogs, and walks stored through the repositories as the app joins them. */
abstract class WalkTestBase extends AppHarness {

    protected final List<Pet> dogs = new ArrayList<>();

    /** Signs up with these dogs on the server, signs in and refreshes the dog list as the pet list does. */
    protected void signInWithDogs(String... names) throws Exception {
        String email = "t8-" + System.nanoTime() + "@example.com";
        HttpUtil.postJSON(app(), "api/signup", new JSONObject().put("email", email).put("password", "secret1").put("firstName", "Tess"));
        storeUser(email, "secret1");
        for (String name : names) {
            HttpUtil.postJSON(app(), "api/pet/add", new JSONObject().put("dogName", name).put("ownerEmail", "olive@example.com"));
        }
        PetService.refreshDogList(app(), null);
        waitFor(() -> onDb(() -> new PetRepository(app()).getAllPets()).size() == names.length);
        awaitDatabase();
        List<Pet> stored = onDb(() -> new PetRepository(app()).getAllPets());
        for (String name : names) for (Pet pet : stored) if (pet.name.equals(name)) dogs.add(pet);
    }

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
        signInWithDogs("Rex", "Bella");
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

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static boolean shown(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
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
        try (Scanner s = new Scanner(new URL(URLHelper.BASE_URL + "debug/state").openStream(), "UTF-8")) {
            JSONArray all = new JSONObject(s.useDelimiter("\\A").next()).getJSONArray("walks");
            for (int i = 0; i < all.length(); i++) {
                if (walkId.toString().equals(all.getJSONObject(i).optString("guid"))) return all.getJSONObject(i);
            }
            return null;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
