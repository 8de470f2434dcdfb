/*
 * Exercises the app's server calls from end to end: a dog-list refresh, and a walk sync with
 * points, a pee and a photo, followed by notes saved in two ways. serverWalk fetches the account's
 * walk row from the server and fails unless there is exactly one. isSaved checks a note's saved
 * flag in the local database. The walk test compares the server row's "saves" count before and
 * after each note, to tell a whole-walk save from a note sent on its own.
 */
package com.jalveria.android.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.os.Environment;

import com.jalveria.android.AppHarness;
import com.jalveria.android.ServerAccount;
import com.jalveria.android.model.NoteWithPets;
import com.jalveria.android.model.WalkAll;
import com.jalveria.android.model.entity.Note;
import com.jalveria.android.model.entity.Pee;
import com.jalveria.android.model.entity.Pet;
import com.jalveria.android.model.entity.Photo;
import com.jalveria.android.model.entity.Walk;
import com.jalveria.android.repository.PetRepository;
import com.jalveria.android.repository.WalkRepository;
import com.jalveria.android.service.PetService;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/** The app's server calls against the running stand-in server (stubs/server). */
public class ServerCallsTest extends AppHarness {

    private static JSONObject serverWalk(String email) {
        List<JSONObject> walks = ServerAccount.serverRows("walks", "account", email);
        // Requiring exactly one row means a duplicate walk from a repeated save fails here instead
        // of being picked silently.
        assertEquals("walks on the server for the account", 1, walks.size());
        return walks.get(0);
    }

    private static boolean isSaved(WalkRepository walks, Note note) {
        NoteWithPets stored = onDb(() -> walks.findNoteWithPets(note.noteId));
        // A note that is not yet stored reads as not saved.
        return stored != null && stored.note.saved;
    }

    @Test
    public void dogListRefreshLeavesExactlyTheAccountsDogsOnTheDevice() throws Exception {
        ServerAccount account = new ServerAccount("Rex").signIn();
        Pet stale = new Pet();
        // A dog with id -7 that the server does not have. After the refresh the device must hold
        // exactly Rex, built from the server's row by petFromJSON.
        stale.petId = -7;
        stale.name = "Gone";
        new PetRepository(app()).insert(stale);
        settle();
        PetService.refreshDogList(app(), null);
        Pet rex = PetService.petFromJSON(ServerAccount.serverRows("dogs", "petId", account.dogIds.get(0)).get(0));
        // The list comparison relies on Pet equality and also fails if the stale dog is still
        // present.
        waitFor(() -> List.of(rex).equals(onDb(new PetRepository(app())::getAllPets)));
    }

    @Test
    public void walkSyncStoresRemoteIdMarksSavedAndUpdatesSameWalk() throws Exception {
        ServerAccount account = new ServerAccount("Rex", "Bella").signIn();
        String email = account.email;
        List<Pet> dogs = account.dogsOnDevice();
        WalkRepository walks = new WalkRepository(app());

        new PetRepository(app()).startWalkForPets(dogs, null);
        settle();
        UUID walkId = onDb(walks::getCurrentWalk).id;
        // Three fixes 0.001° apart in latitude; each is settled so it is stored before the next
        // arrives.
        for (int i = 0; i < 3; i++) {
            Location fix = new Location("gps");
            fix.setLatitude(51.5 + i / 1000.0);
            fix.setLongitude(-0.12);
            fix.setTime(System.currentTimeMillis());
            walks.saveLocationToWalkIfNeeded(fix);
            settle();
        }
        // The pee has no point and belongs to the first dog only.
        walks.insertPee(new Pee(walkId, null, new Date()), dogs.subList(0, 1));
        File jpeg = new File(app().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "walk.jpg");
        // 1234 zero bytes are written, so the server's "bytes" of 1234 shows the file content was
        // uploaded.
        Files.write(jpeg.toPath(), new byte[1234]);
        Photo photo = new Photo();
        photo.guid = UUID.randomUUID();
        photo.walkId = walkId;
        photo.dateTime = new Date();
        photo.photoPath = jpeg.getPath();
        photo.imageSource = Photo.ImageSource.CAMERA;
        walks.insertPhoto(photo, dogs);
        // The photo must be saved before the walk ends.
        waitFor(() -> { WalkAll w = onDb(() -> walks.getWalkAll(walkId)); return w.photos.size() == 1 && w.photos.get(0).photo.saved; });
        // Ending the walk sets off the sync. The test waits until the walk is marked synced and
        // every point, the pee and the photo are saved.
        walks.endWalk(onDb(walks::getCurrentWalkWPOW), new Date());

        waitFor(() -> {
            WalkAll w = onDb(() -> walks.getWalkAll(walkId));
            return w.walk.remoteSyncComplete && w.findUnsavedPoints().isEmpty() && w.pees.get(0).pee.saved && w.photos.get(0).photo.saved;
        });
        JSONObject remote = serverWalk(email);
        // The stored remoteId must equal the server's walkId, and the server's guid the local walk
        // id.
        assertEquals(remote.getLong("walkId"), (long) onDb(() -> walks.getWalkAll(walkId)).walk.remoteId);
        assertEquals(walkId.toString(), remote.getString("guid"));
        assertEquals(3, remote.getJSONArray("points").length());
        assertEquals(2, remote.getJSONArray("petsOnWalk").length());
        assertEquals(dogs.get(0).petId, remote.getJSONArray("pees").getJSONObject(0).getJSONArray("petIds").getLong(0));
        assertEquals(1234, remote.getJSONArray("photos").getJSONObject(0).getInt("bytes"));
        assertTrue(remote.has("endDateTime"));

        // A new note (no walk given) saves the whole walk again: same remote walk, nothing resent twice.
        long saves = remote.getLong("saves");
        // The note is inserted with no walk argument.
        Note note = new Note(walkId, null, new Date(), "Drank water");
        walks.insertNote(note, dogs);
        waitFor(() -> isSaved(walks, note));
        remote = serverWalk(email);
        // A higher "saves" count shows the whole walk was sent again. Still having 3 points shows
        // nothing was duplicated.
        assertTrue(remote.getLong("saves") > saves);
        assertEquals("Drank water", remote.getJSONArray("notes").getJSONObject(0).getString("body"));
        assertEquals(3, remote.getJSONArray("points").length());

        // A note written after the walk ended, given that walk, is sent on its own (no whole-walk save).
        saves = remote.getLong("saves");
        // The ended walk is read back and passed as the third argument to insertNote.
        Walk ended = onDb(() -> walks.getWalkAll(walkId)).walk;
        Note late = new Note(walkId, null, new Date(), "Tired now");
        walks.insertNote(late, dogs.subList(1, 2), ended);
        waitFor(() -> isSaved(walks, late));
        remote = serverWalk(email);
        // "saves" is unchanged, so only the note went out. It is the second note and carries the
        // second dog's id.
        assertEquals(saves, remote.getLong("saves"));
        JSONObject sent = remote.getJSONArray("notes").getJSONObject(1);
        assertEquals("Tired now", sent.getString("body"));
        assertEquals(dogs.get(1).petId, sent.getJSONArray("petIds").getLong(0));
    }
}
