package com.jalveria.android.async;

import android.content.Context;

import com.jalveria.android.callback.ICallback;
import com.jalveria.android.datastore.UserDataStore;
import com.jalveria.android.service.UserService;

import org.json.JSONObject;

/**
 * Logs in. On success the user is stored in UserDataStore (a stored email means signed in) before
 * the callback hears onSuccess; a wrong email or password gives onFailure.
 */
public class LoginAsyncTask extends ApiAsyncTask {

    private final String mPassword;

    public LoginAsyncTask(String email, String password, String fcmToken, Context context, ICallback callback) {
        super(context, "api/login", json("email", email, "password", password, "fcmToken", fcmToken), callback);
        mPassword = password;
    }

    @Override
    protected void onAnswer(JSONObject user) throws Exception {
        UserDataStore.setUserPassword(mPassword, mContext);
        UserService.storeUserInfo(mContext, user);
    }
}
