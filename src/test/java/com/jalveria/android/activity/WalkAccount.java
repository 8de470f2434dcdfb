package com.jalveria.android.activity;

import com.jalveria.android.SignedUpUser;
import com.jalveria.android.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** A new account on the stand-in server with dogs added through its API (tests of issue 6). */
final class WalkAccount {
    final String email = "walker" + System.nanoTime() + "@example.com", password = "secret1";
    final List<Long> dogIds = new ArrayList<>();

    WalkAccount(String... dogNames) throws Exception {
        JSONObject body = new JSONObject().put("email", email).put("password", password).put("firstName", "Wally")
                .put("ownerFirstName", "Olive").put("ownerLastName", "Owner").put("ownerEmail", "olive@example.com");
        HttpUtil.postJSON(null, "api/signup", body);
        for (String name : dogNames) dogIds.add(HttpUtil.postJSON(null, "api/pet/add", body.put("dogName", name)).getLong("petId"));
    }

    /** The server's rows of one table (dogs, walks, notices) whose key has this value. */
    static List<JSONObject> serverRows(String table, String key, Object value) {
        JSONArray rows = SignedUpUser.serverTable(table);
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            if (String.valueOf(value).equals(rows.optJSONObject(i).optString(key))) out.add(rows.optJSONObject(i));
        }
        return out;
    }
}
