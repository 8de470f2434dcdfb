package com.jalveria.android.async;

import android.content.Context;

import com.jalveria.android.callback.ICallback;

import org.json.JSONObject;

/**
 * Creates an account. onSuccess gets the server's JSONObject: the new user's fields, or
 * {"error": "User already exists."} for a taken email. onFailure means the server was not reached.
 */
public class SignUpAsyncTask extends ApiAsyncTask {

    public SignUpAsyncTask(Context context, String firstName, String lastName, String email, String password, String company, ICallback callback) {
        super(context, "api/signup", json("firstName", firstName, "lastName", lastName, "email", email,
                "password", password, "company", company), callback);
    }

    @Override
    protected void onPostExecute(JSONObject answer) {
        if (answer == null) {
            mCallback.onFailure();
        } else {
            mCallback.onSuccess(answer);
        }
    }
}
