package com.jalveria.android.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Environment;

import com.jalveria.android.AppHarness;
import com.jalveria.android.callback.ICallback;
import com.jalveria.android.datastore.UserDataStore;
import com.jalveria.android.model.NoteWithPets;
import com.jalveria.android.model.WalkAll;
import com.jalveria.android.model.entity.Note;
import com.jalveria.android.model.entity.Pee;
import com.jalveria.android.model.entity.Pet;
import com.jalveria.android.model.entity.Photo;
import com.jalveria.android.model.entity.Walk;
import com.jalveria.android.repository.PetRepository;
import com.jalveria.android.repository.WalkRepository;
import com.jalveria.android.service.PetMessageService;
import com.jalveria.android.service.PetService;
import com.jalveria.android.service.UserService;
import com.jalveria.android.util.URLHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/** The app's server calls against the running stand-in server (stubs/server). */
public class ServerCallsTest extends AppHarness {

    private static final String PW = "secret1";

    /** Records what a task's callback heard. */
    static class Answer implements ICallback {
        Boolean ok;
        Object result;
        @Override public void onSuccess(Object r) { result = r; ok = true; }
        @Override public void onFailure() { ok = false; }
    }

    private static Answer await(Answer a) {
        waitFor(() -> a.ok != null);
        return a;
    }

    private static String send(String path, String type, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(URLHelper.BASE_URL + path).openConnection();
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", type);
            try (OutputStream out = c.getOutputStream()) { out.write(body.getBytes(StandardCharsets.UTF_8)); }
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static JSONObject api(String path, String email, Object... kv) throws Exception {
        JSONObject body = ApiAsyncTask.json(kv).put("email", email).put("password", PW);
        return new JSONObject(send("api/" + path, "application/json", body.toString()));
    }

    private static String newAccount() throws Exception {
        String email = "t4-" + System.nanoTime() + "@example.com";
        api("signup", email, "firstName", "Ann", "lastName", "Lee", "company", "Walkies");
        return email;
    }

    /** The server's rows in table whose key equals value. */
    private static List<JSONObject> server(String table, String key, Object value) throws Exception {
        JSONArray rows = new JSONObject(send("debug/state", null, null)).getJSONArray(table);
        List<JSONObject> out = new java.util.ArrayList<>();
        for (int i = 0; i < rows.length(); i++) if (String.valueOf(value).equals(rows.getJSONObject(i).optString(key))) out.add(rows.getJSONObject(i));
        return out;
    }

    private static JSONObject serverWalk(String email) throws Exception {
        List<JSONObject> walks = server("walks", "account", email);
        assertEquals("walks on the server for the account", 1, walks.size());
        return walks.get(0);
    }

    private static boolean isSaved(WalkRepository walks, Note note) {
        NoteWithPets stored = onDb(() -> walks.findNoteWithPets(note.noteId));
        return stored != null && stored.note.saved;
    }

    @Test
    public void logInStoresUserAndWrongPasswordFails() throws Exception {
        String email = newAccount();
        Answer wrong = new Answer();
        new LoginAsyncTask(email, "wrong-pw", "tok", app(), wrong).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        assertFalse(await(wrong).ok);
        assertEquals("", UserDataStore.getUserEmail(app()));

        Answer right = new Answer();
        new LoginAsyncTask(email.toUpperCase(), PW, "tok-1", app(), right).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        assertTrue(await(right).ok);
        assertEquals(email, UserDataStore.getUserEmail(app()));
        assertEquals(PW, UserDataStore.getUserPassword(app()));
        assertEquals("Ann", UserDataStore.getUserFirstName(app()));
        assertEquals("tok-1", server("accounts", "email", email).get(0).getString("fcmToken"));
    }

    @Test
    public void signUpRefusesTakenEmailAndRefreshStoresServerValues() throws Exception {
        String email = "t4-" + System.nanoTime() + "@example.com";
        Answer up = new Answer(), again = new Answer();
        new SignUpAsyncTask(app(), "Ann", "Lee", email, PW, "Walkies", up).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        assertEquals(email, ((JSONObject) await(up).result).getString("username"));
        new SignUpAsyncTask(app(), "Bo", "Ray", email, PW, "", again).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        assertEquals("User already exists.", ((JSONObject) await(again).result).getString("error"));

        // Values changed on the server after sign-up reach UserDataStore through refreshUserInfo.
        storeUser(email, PW);
        send("checklist/show", "application/x-www-form-urlencoded", "email=" + email + "&password=" + PW + "&checklist=Water%0ALead");
        api("pet/add", email, "dogName", "Rex");
        Answer refreshed = new Answer();
        UserService.refreshUserInfo(app(), refreshed);
        assertTrue(await(refreshed).ok);
        assertEquals("Water\nLead", UserDataStore.getChecklist(app()));
        assertEquals(Integer.valueOf(1), UserDataStore.getTotalDogsInt(app()));
        assertEquals("Lee", UserDataStore.getUserLastName(app()));
        assertEquals(server("accounts", "email", email).get(0).getInt("businessId"), (int) UserDataStore.getBusinessId(app()));
    }

    @Test
    public void newDogAndDogListRefreshFillPetTableAndNoticesReachOwner() throws Exception {
        String email = newAccount(), other = newAccount();
        storeUser(email, PW);
        api("pet/add", other, "dogName", "Stranger");
        PetRepository pets = new PetRepository(app());
        Pet stale = new Pet();
        stale.petId = -7;
        stale.name = "Gone";
        pets.insert(stale);

        Answer added = new Answer();
        new NewDogAsyncTask("Rex", "Cal", "Moss", "cal@example.com", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), app(), added)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        assertTrue(await(added).ok);
        JSONObject rex = server("dogs", "addedBy", email).get(0);
        assertTrue(rex.getInt("photoBytes") > 0);
        api("pet/add", email, "dogName", "Bella", "ownerEmail", "dee@example.com");

        Answer refreshed = new Answer();
        PetService.refreshDogList(app(), refreshed);
        assertTrue(await(refreshed).ok);
        List<Pet> local = onDb(pets::getAllPets);
        assertEquals(2, local.size());
        assertTrue(local.contains(PetService.petFromJSON(rex)));
        Pet bella = local.get(local.get(0).name.equals("Bella") ? 0 : 1);
        assertEquals("Bella", bella.name);

        PetMessageService.sendPickUpNotification(bella, app());
        PetMessageService.sendDropOffNotification(bella, app());
        waitFor(() -> { try { return server("notices", "petId", bella.petId).size() == 2; } catch (Exception e) { throw new RuntimeException(e); } });
        for (JSONObject n : server("notices", "petId", bella.petId)) {
            assertEquals("dee@example.com", n.getString("ownerEmail"));
            assertTrue(n.getString("message").contains("Bella"));
        }
    }

    @Test
    public void walkSyncStoresRemoteIdMarksSavedAndUpdatesSameWalk() throws Exception {
        String email = newAccount();
        storeUser(email, PW);
        api("pet/add", email, "dogName", "Rex");
        api("pet/add", email, "dogName", "Bella");
        PetService.refreshDogList(app(), null);
        PetRepository petRepo = new PetRepository(app());
        waitFor(() -> onDb(petRepo::getAllPets).size() == 2);
        List<Pet> dogs = onDb(petRepo::getAllPets);
        WalkRepository walks = new WalkRepository(app());

        awaitDatabase();
        petRepo.startWalkForPets(dogs, null);
        settle();
        UUID walkId = onDb(walks::getCurrentWalk).id;
        for (int i = 0; i < 3; i++) {
            Location fix = new Location("gps");
            fix.setLatitude(51.5 + i / 1000.0);
            fix.setLongitude(-0.12);
            fix.setTime(System.currentTimeMillis());
            walks.saveLocationToWalkIfNeeded(fix);
            settle();
        }
        walks.insertPee(new Pee(walkId, null, new Date()), dogs.subList(0, 1));
        File jpeg = new File(app().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "walk.jpg");
        Files.write(jpeg.toPath(), new byte[1234]);
        Photo photo = new Photo();
        photo.guid = UUID.randomUUID();
        photo.walkId = walkId;
        photo.dateTime = new Date();
        photo.photoPath = jpeg.getPath();
        photo.imageSource = Photo.ImageSource.CAMERA;
        walks.insertPhoto(photo, dogs);
        waitFor(() -> { WalkAll w = onDb(() -> walks.getWalkAll(walkId)); return w.photos.size() == 1 && w.photos.get(0).photo.saved; });
        walks.endWalk(onDb(walks::getCurrentWalkWPOW), new Date());

        waitFor(() -> {
            WalkAll w = onDb(() -> walks.getWalkAll(walkId));
            return w.walk.remoteSyncComplete && w.findUnsavedPoints().isEmpty() && w.pees.get(0).pee.saved && w.photos.get(0).photo.saved;
        });
        JSONObject remote = serverWalk(email);
        assertEquals(remote.getLong("walkId"), (long) onDb(() -> walks.getWalkAll(walkId)).walk.remoteId);
        assertEquals(walkId.toString(), remote.getString("guid"));
        assertEquals(3, remote.getJSONArray("points").length());
        assertEquals(2, remote.getJSONArray("petsOnWalk").length());
        assertEquals(dogs.get(0).petId, remote.getJSONArray("pees").getJSONObject(0).getJSONArray("petIds").getLong(0));
        assertEquals(1234, remote.getJSONArray("photos").getJSONObject(0).getInt("bytes"));
        assertTrue(remote.has("endDateTime"));

        // A new note (no walk given) saves the whole walk again: same remote walk, nothing resent twice.
        long saves = remote.getLong("saves");
        Note note = new Note(walkId, null, new Date(), "Drank water");
        walks.insertNote(note, dogs);
        waitFor(() -> isSaved(walks, note));
        remote = serverWalk(email);
        assertTrue(remote.getLong("saves") > saves);
        assertEquals("Drank water", remote.getJSONArray("notes").getJSONObject(0).getString("body"));
        assertEquals(3, remote.getJSONArray("points").length());

        // A note written after the walk ended, given that walk, is sent on its own (no whole-walk save).
        saves = remote.getLong("saves");
        Walk ended = onDb(() -> walks.getWalkAll(walkId)).walk;
        Note late = new Note(walkId, null, new Date(), "Tired now");
        walks.insertNote(late, dogs.subList(1, 2), ended);
        waitFor(() -> isSaved(walks, late));
        remote = serverWalk(email);
        assertEquals(saves, remote.getLong("saves"));
        JSONObject sent = remote.getJSONArray("notes").getJSONObject(1);
        assertEquals("Tired now", sent.getString("body"));
        assertEquals(dogs.get(1).petId, sent.getJSONArray("petIds").getLong(0));
    }
}
