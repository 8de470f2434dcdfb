package com.jalveria.android;

import com.jalveria.android.model.entity.Pet;
import com.jalveria.android.repository.PetRepository;
import com.jalveria.android.service.PetService;
import com.jalveria.android.util.HttpUtil;
import com.jalveria.android.util.URLHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** A new account on the stand-in server with dogs added through its API, and the server's state as it holds it. */
public final class ServerAccount {
    public final String email = "walker" + System.nanoTime() + "@example.com", password;
    public final List<Long> dogIds = new ArrayList<>();

    public ServerAccount(String... dogNames) throws Exception {
        this("secret1", dogNames);
    }

    public ServerAccount(String password, String[] dogNames) throws Exception {
        this.password = password;
        JSONObject body = new JSONObject().put("email", email).put("password", password).put("firstName", "Tess")
                .put("lastName", "Walker").put("ownerFirstName", "Olive").put("ownerLastName", "Owner").put("ownerEmail", "olive@example.com");
        HttpUtil.postJSON(null, "api/signup", body);
        for (String name : dogNames) dogIds.add(HttpUtil.postJSON(null, "api/pet/add", body.put("dogName", name)).getLong("petId"));
    }

    /** Signs in on the device without the login screen (stores what LoginAsyncTask stores). */
    public ServerAccount signIn() {
        AppHarness.storeUser(email, password);
        return this;
    }

    /** Brings the dogs onto the device as the dog list does and waits for the new database; returns them in the order added. */
    public List<Pet> dogsOnDevice() {
        PetService.refreshDogList(AppHarness.app(), null);
        AppHarness.waitFor(() -> AppHarness.onDb(() -> new PetRepository(AppHarness.app()).getAllPets()).size() == dogIds.size());
        AppHarness.awaitDatabase();
        List<Pet> stored = AppHarness.onDb(() -> new PetRepository(AppHarness.app()).getAllPets()), dogs = new ArrayList<>();
        for (long id : dogIds) for (Pet pet : stored) if (pet.petId == id) dogs.add(pet);
        return dogs;
    }

    /** The stand-in server's rows of one table (accounts, dogs, walks, notices, bugReports) whose key has this value. */
    public static List<JSONObject> serverRows(String table, String key, Object value) {
        try (InputStream in = new URL(URLHelper.BASE_URL + "debug/state").openStream()) {
            JSONArray rows = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray(table);
            List<JSONObject> out = new ArrayList<>();
            for (int i = 0; i < rows.length(); i++) {
                if (String.valueOf(value).equals(rows.getJSONObject(i).optString(key))) out.add(rows.getJSONObject(i));
            }
            return out;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
