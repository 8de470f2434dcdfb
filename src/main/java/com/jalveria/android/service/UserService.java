/*
 * Keeps the signed-in account's values in UserDataStore and reads them back. refreshUserInfo posts
 * to api/user on the thread pool and passes the answer to storeUserInfo, which copies each server
 * field into UserDataStore; log in also calls storeUserInfo directly. generateUserConfigJSON later
 * reads a subset of those stored values, plus device-side display settings, into one JSON string
 * for the schedule screen.
 */
package com.jalveria.android.service;

import android.content.Context;
import android.os.AsyncTask;

import com.jalveria.android.async.ApiAsyncTask;
import com.jalveria.android.callback.ICallback;
import com.jalveria.android.datastore.UserDataStore;
import com.jalveria.android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user: refreshed from the server, and handed to the schedule screen as JSON.
 */
public class UserService {

    private static final String TAG = UserService.class.getSimpleName();

    /**
     * Fetches the user from the server and stores the values it holds. The callback may be null.
     */
    public static void refreshUserInfo(Context context, ICallback callback) {
        new ApiAsyncTask(context, "api/user", new JSONObject(), callback) {
            @Override
            protected void onAnswer(JSONObject user) throws Exception {
                // mContext is the context held by ApiAsyncTask, so storing uses the same context
                // the request was made with.
                storeUserInfo(mContext, user);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Stores the account values the server holds (after log in and on refresh).
     */
    public static void storeUserInfo(Context context, JSONObject user) throws JSONException {
        // Every field is read with get*, so a missing or mistyped key throws JSONException at that
        // line; the values written above it stay stored and the ones below keep their old values.
        UserDataStore.setUserEmail(user.getString("username"), context);
        UserDataStore.setUserFirstName(user.getString("firstName"), context);
        UserDataStore.setUserLastName(user.getString("lastName"), context);
        UserDataStore.setBusinessId(user.getInt("businessId"), context);
        UserDataStore.setUserPlan(user.getString("subscriptionPlanName"), context);
        UserDataStore.setUserSubscription(user.getBoolean("inAppPayments"), context);
        UserDataStore.setUserRoleName(user.getString("roleName"), context);
        UserDataStore.setTotalDogsInt(user.getInt("totalDogs"), context);
        UserDataStore.setMaxDogsInt(user.getInt("maxDogs"), context);
        // The newline-separated account checklist that ChecklistService uses for any pet without
        // its own list.
        UserDataStore.setChecklist(user.getString("checklist"), context);
        UserDataStore.setWalkersCanEdit(user.getBoolean("walkersCanEdit"), context);
        UserDataStore.setEnableVideo(user.getBoolean("enableVideo"), context);
        UserDataStore.setPetOwnerView(user.getBoolean("petOwnerView"), context);
        UserDataStore.setLogoUrl(user.getString("logoUrl"), context);
        UserDataStore.setLogoWidth(user.getInt("logoWidth"), context);
        UserDataStore.setLogoHeight(user.getInt("logoHeight"), context);
    }

    /**
     * The signed-in user's config for the schedule screen, as a JSON string.
     */
    public static String generateUserConfigJSON(Context context) {
        JSONObject config = new JSONObject();
        try {
            config.put("email", UserDataStore.getUserEmail(context));
            config.put("firstName", UserDataStore.getUserFirstName(context));
            config.put("lastName", UserDataStore.getUserLastName(context));
            // businessId is the int stored from the server's businessId field.
            config.put("businessId", UserDataStore.getBusinessId(context));
            config.put("roleName", UserDataStore.getUserRoleName(context));
            config.put("walkersCanEdit", UserDataStore.getWalkersCanEdit(context));
            config.put("petOwnerView", UserDataStore.getPetOwnerView(context));
            // use24hClock and distanceUnit are not written by storeUserInfo, so they reflect the
            // locally kept settings rather than the server answer.
            config.put("use24hClock", UserDataStore.getUse24hClock(context));
            config.put("distanceUnit", UserDataStore.getDistanceUnit(context));
            config.put("logoUrl", UserDataStore.getLogoUrl(context));
            config.put("logoWidth", UserDataStore.getLogoWidth(context));
            config.put("logoHeight", UserDataStore.getLogoHeight(context));
        } catch (JSONException e) {
            Log.e(TAG, "Could not build the user config.", e);
        }
        return config.toString();
    }
}
