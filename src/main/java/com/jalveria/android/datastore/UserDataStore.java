/*
 * Reads and writes per-user account details, business settings, feature flags and upload settings,
 * each as one key-value entry in the shared preferences returned by the inherited
 * preferences(context) helper. Each setter opens an editor, writes one key and commits
 * synchronously, so a getter called right afterward sees the new value. Each getter returns a
 * fixed default when its key has never been written. clearUserData wipes the whole store at once.
 * Nothing is cached in the class, so every call goes back to the preferences object.
 */
package com.jalveria.android.datastore;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * All members are static and take a Context, so callers never hold an instance. Each key is a
 * string literal repeated in its getter and setter, so renaming it on one side only makes the
 * getter fall back to its default.
 */
public class UserDataStore extends BaseController {
    private static String TAG = UserDataStore.class.getSimpleName();

    /**
     * Passing null to putString removes the key, so getUserPassword then returns the empty default
     * rather than null; the other string setters behave the same way.
     */
    public static void setUserPassword(String password, Context context) {
        SharedPreferences.Editor editor = preferences(context).edit();
        editor.putString("password", password);
        // commit() writes on the calling thread and returns a success flag that is not read here,
        // so a failed write leaves the old value without telling the caller; every setter in this
        // class ends the same way.
        editor.commit();
    }

    public static String getUserPassword(Context context) {
        // An unset key yields "", so callers cannot tell "never set" apart from "set to empty".
        return preferences(context).getString("password", "");
    }

    public static void setUserFirstName(String firstName, Context context) {
        SharedPreferences.Editor editor = preferences(context).edit();
        editor.putString("first_name", firstName);
        editor.commit();
    }

    public static String getUserFirstName(Context context) {
        return preferences(context).getString("first_name", "");
    }

    public static void setUserLastName(String lastName, Context context) {
        SharedPreferences.Editor editor = preferences(context).edit();
        editor.putString("last_name", lastName);
        editor.commit();
    }

    public static String getUserLastName(Context context) {
        return preferences(context).getString("last_name", "");
    }

    public static void setUserEmail(String email, Context context) {
        SharedPreferences.Editor editor = preferences(context).edit();
        editor.putString("email", email);
        editor.commit();
    }

    public static String getUserEmail(Context context) {
        return preferences(context).getString("email", "");
    }

    /**
     * The Integer is unboxed for putInt, so passing null throws NullPointerException before
     * anything is written; the same holds for every Integer and Boolean setter in this class.
     */
    public static void setBusinessId(Integer businessId, Context context) {
        SharedPreferences.Editor editor = preferences(context).edit();
        editor.putInt("business_id", businessId);
        editor.commit();
    }

    public static Integer getBusinessId(Context context) {
        // 0 is returned when no business id has been stored, so 0 doubles as the "unset" marker.
        return preferences(context).getInt("business_id", 0);
    }

    public static void setUserPlan(String plan, Context context) {
        SharedPreferences.Editor editor = preferences(context).edit();
        editor.putString("plan", plan);
        editor.commit();
    }

    public static String getUserPlan(Context context) {
        return preferences(context).getString("plan", "");
    }

    public static void setUserSubscription(Boolean subscription, Context context) {
        SharedPreferences.Editor editor = preferences(context).edit();
        editor.putBoolean("subscription", subscription);
        editor.commit();
    }

    public static Boolean getUserSubscription(Context context) {
        // Unboxed storage means this never returns null; with nothing stored it is false.
        return preferences(context).getBoolean("subscription", false);
    }

    public static void setUserRoleName(String roleName, Context context) {
        SharedPreferences.Editor editor = preferences(context).edit();
        editor.putString("role_name", roleName);
        editor.commit();
    }

    public static String getUserRoleName(Context context) {
        return preferences(context).getString("role_name", "");
    }

    public static void setTotalDogsInt(Integer totalDogs, Context context) {
        SharedPreferences.Editor editor = preferences(context).edit();
        editor.putInt("total_dogs", totalDogs);
        editor.commit();
    }

    public static Integer getTotalDogsInt(Context context) {
        // With nothing stored the total is 0, while getMaxDogsInt defaults to 2, so a fresh
        // install reads as 0 of 2.
        return preferences(context).getInt("total_dogs", 0);
    }

    /**
     * The parameter named totalDogs is written under the max_dogs key, not total_dogs.
     */
    public static void setMaxDogsInt(Integer totalDogs, Context context) {
        SharedPreferences.Editor editor = preferences(context).edit();
        editor.putInt("max_dogs", totalDogs);
        editor.commit();
    }

    public static Integer getMaxDogsInt(Context context) {
        // The default of 2 applies only while max_dogs has never been written; after clearUserData
        // it returns to 2.
        return preferences(context).getInt("max_dogs", 2);
    }

    @Deprecated
    public static void setWalkNumber(int walkNumber, Context context) {
        SharedPreferences.Editor editor = preferences(context).edit();
        editor.putInt("walk_number", walkNumber);
        editor.commit();
    }

    @Deprecated
    public static int getWalkNumber(Context context) {
        // Defaults to 1 when unset; WalkDataStore.getCurrentWalk subtracts one from this value, so
        // an unset number leads it to walk 0.
        return preferences(context).getInt("walk_number", 1);
    }

    public static void setDistanceUnit(String distanceUnit, Context context) {
        SharedPreferences.Editor editor = preferences(context).edit();
        editor.putString("distance_unit", distanceUnit);
        editor.commit();
    }

    public static String getDistanceUnit(Context context) {
        return preferences(context).getString("distance_unit", "");
    }

    public static void setExtendedLogging(Boolean extendedLogging, Context context) {
        SharedPreferences.Editor editor = preferences(context).edit();
        editor.putBoolean("extended_logging", extendedLogging);
        editor.commit();
    }

    public static Boolean getExtendedLogging(Context context) {
        return preferences(context).getBoolean("extended_logging", false);
    }

    public static void setCheckInMode(Boolean checkInMode, Context context) {
        SharedPreferences.Editor editor = preferences(context).edit();
        editor.putBoolean("checkin_mode", checkInMode);
        editor.commit();
    }

    public static Boolean getCheckInMode(Context context) {
        return preferences(context).getBoolean("checkin_mode", false);
    }

    public static void setPromptForPhotoSave(Boolean promptForPhotoSave, Context context) {
        SharedPreferences.Editor editor = preferences(context).edit();
        editor.putBoolean("prompt_for_photo_save", promptForPhotoSave);
        editor.commit();
    }

    public static Boolean getPromptForPhotoSave(Context context) {
        return preferences(context).getBoolean("prompt_for_photo_save", false);
    }

    public static void setUseDogMenu(Boolean useDogMenu, Context context) {
        SharedPreferences.Editor editor = preferences(context).edit();
        editor.putBoolean("use_dog_menu", useDogMenu);
        editor.commit();
    }

    public static Boolean getUseDogMenu(Context context) {
        return preferences(context).getBoolean("use_dog_menu", false);
    }

    public static void setChecklist(String checklist, Context context) {
        SharedPreferences.Editor editor = preferences(context).edit();
        editor.putString("checklist", checklist);
        editor.commit();
    }

    public static String getChecklist(Context context) {
        return preferences(context).getString("checklist", "");
    }

    public static void setPic(String pic, Context context) {
        SharedPreferences.Editor editor = preferences(context).edit();
        editor.putString("pic", pic);
        editor.commit();
    }

    public static String getPic(Context context) {
        return preferences(context).getString("pic", "");
    }

    public static void setWalkersCanEdit(Boolean walkersCanEdit, Context context) {
        SharedPreferences.Editor editor = preferences(context).edit();
        editor.putBoolean("walkers_can_edit", walkersCanEdit);
        editor.commit();
    }

    public static Boolean getWalkersCanEdit(Context context) {
        // Unlike most flags here, this one defaults to true when never written.
        return preferences(context).getBoolean("walkers_can_edit", true);
    }


    public static void setUse24hClock(Boolean use24hClock, Context context) {
        SharedPreferences.Editor editor = preferences(context).edit();
        editor.putBoolean("use_24h_clock", use24hClock);
        editor.commit();
    }

    public static Boolean getUse24hClock(Context context) {
        return preferences(context).getBoolean("use_24h_clock", false);
    }

    public static void setS3PhotoBucket(String photoBucket, Context context) {
        SharedPreferences.Editor editor = preferences(context).edit();
        editor.putString("photo_bucket", photoBucket);
        editor.commit();
    }

    /**
     * Returns "" when unset; the other bucket and video user and secret getters below share this
     * default, so an empty string means not configured.
     */
    public static String getS3PhotoBucket(Context context) {
        return preferences(context).getString("photo_bucket", "");
    }

    public static void setS3VideoBucket(String videoBucket, Context context) {
        SharedPreferences.Editor editor = preferences(context).edit();
        editor.putString("video_bucket", videoBucket);
        editor.commit();
    }

    public static String getS3VideoBucket(Context context) {
        return preferences(context).getString("video_bucket", "");
    }

    public static void setVideoS3User(String videoUser, Context context) {
        SharedPreferences.Editor editor = preferences(context).edit();
        editor.putString("video_s3_user", videoUser);
        editor.commit();
    }

    public static String getVideoS3User(Context context) {
        return preferences(context).getString("video_s3_user", "");
    }

    public static void setVideoS3Secret(String videoSecret, Context context) {
        SharedPreferences.Editor editor = preferences(context).edit();
        editor.putString("video_s3_secret", videoSecret);
        editor.commit();
    }

    public static String getVideoS3Secret(Context context) {
        return preferences(context).getString("video_s3_secret", "");
    }

    public static void setDbImportComplete(Boolean dbImportComplete, Context context) {
        SharedPreferences.Editor editor = preferences(context).edit();
        editor.putBoolean("db_import_complete", dbImportComplete);
        editor.commit();
    }

    /**
     * Stays false until something explicitly stores true, including after clearUserData.
     */
    public static Boolean getDbImportComplete(Context context) {
        return preferences(context).getBoolean("db_import_complete", false);
    }

    public static void setShowedWelcomeMsg(Boolean showedWelcomeMsg, Context context) {
        SharedPreferences.Editor editor = preferences(context).edit();
        editor.putBoolean("showed_welcome_msg", showedWelcomeMsg);
        editor.commit();
    }

    public static Boolean getShowedWelcomeMsg(Context context) {
        return preferences(context).getBoolean("showed_welcome_msg", false);
    }

    public static void setEnableVideo(Boolean enableVideo, Context context) {
        SharedPreferences.Editor editor = preferences(context).edit();
        editor.putBoolean("enable_video", enableVideo);
        editor.commit();
    }

    public static Boolean getEnableVideo(Context context) {
        // Like walkers_can_edit, this flag defaults to true rather than false.
        return preferences(context).getBoolean("enable_video", true);
    }

    public static void setPinPetsPage(Boolean pinPetsPage, Context context) {
        SharedPreferences.Editor editor = preferences(context).edit();
        editor.putBoolean("pin_pets_page", pinPetsPage);
        editor.commit();
    }

    public static Boolean getPinPetsPage(Context context) {
        return preferences(context).getBoolean("pin_pets_page", false);
    }

    public static void setPetOwnerView(Boolean enablePetOwnerView, Context context) {
        SharedPreferences.Editor editor = preferences(context).edit();
        editor.putBoolean("pet_owner_view", enablePetOwnerView);
        editor.commit();
    }

    public static Boolean getPetOwnerView(Context context) {
        return preferences(context).getBoolean("pet_owner_view", false);
    }

    public static void setLogoUrl(String logoUrl, Context context) {
        SharedPreferences.Editor editor = preferences(context).edit();
        editor.putString("logo_url", logoUrl);
        editor.commit();
    }

    public static String getLogoUrl(Context context) {
        return preferences(context).getString("logo_url", "");
    }

    public static void setLogoWidth(Integer logoWidth, Context context) {
        SharedPreferences.Editor editor = preferences(context).edit();
        editor.putInt("logo_width", logoWidth);
        editor.commit();
    }

    public static Integer getLogoWidth(Context context) {
        // Width and height both default to 0 when unset, so a 0 here means no logo size has been
        // stored.
        return preferences(context).getInt("logo_width", 0);
    }

    public static void setLogoHeight(Integer logoHeight, Context context) {
        SharedPreferences.Editor editor = preferences(context).edit();
        editor.putInt("logo_height", logoHeight);
        editor.commit();
    }

    public static Integer getLogoHeight(Context context) {
        return preferences(context).getInt("logo_height", 0);
    }

    public static void setFCMToken(String fcmToken, Context context) {
        SharedPreferences.Editor editor = preferences(context).edit();
        editor.putString("fcm_token", fcmToken);
        editor.commit();
    }

    public static String getFCMToken(Context context) {
        // This is the only string getter whose default is null rather than "", so callers must
        // null-check the token.
        return preferences(context).getString("fcm_token", null);
    }

    /**
     * Removes every key in the store, so afterwards every getter returns its default, including
     * the true defaults for walkers_can_edit and enable_video and 2 for max_dogs. apply() updates
     * memory immediately and writes to disk in the background, unlike the blocking commit() used
     * by the setters.
     */
    public static void clearUserData(Context context) {
        SharedPreferences.Editor editor = preferences(context).edit();
        editor.clear();
        editor.apply();
    }
}
