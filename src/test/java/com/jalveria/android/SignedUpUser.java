package com.jalveria.android;

import com.jalveria.android.datastore.UserDataStore;
import com.jalveria.android.util.HttpUtil;
import com.jalveria.android.util.URLHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** A fresh account on the stand-in server with one dog, signed in on the device (tests of issue 9). */
public final class SignedUpUser {
    public final String email = "t9-" + System.nanoTime() + "@example.com";
    public final long dogId;

    public SignedUpUser(String dogName) throws Exception {
        JSONObject body = new JSONObject().put("email", email).put("password", "secret1").put("firstName", "Sam");
        HttpUtil.postJSON(null, "api/signup", body);
        dogId = HttpUtil.postJSON(null, "api/pet/add", body.put("dogName", dogName)).getLong("petId");
        UserDataStore.setUserEmail(email, AppHarness.app());
        UserDataStore.setUserPassword("secret1", AppHarness.app());
    }

    /** One table of the stand-in server's state (bugReports, walks ...). */
    public static JSONArray serverTable(String table) {
        try (InputStream in = new URL(URLHelper.BASE_URL + "debug/state").openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray(table);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
