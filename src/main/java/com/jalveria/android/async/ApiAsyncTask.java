package com.jalveria.android.async;

import android.content.Context;
import android.os.AsyncTask;

import com.jalveria.android.callback.ICallback;
import com.jalveria.android.util.HttpUtil;
import com.jalveria.android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One server call: the body is built and posted in the background, then the callback (may be null)
 * hears onSuccess with the answer, or onFailure when the server refused ({"error": ...}) or could
 * not be reached.
 */
public class ApiAsyncTask extends AsyncTask<Void, Void, JSONObject> {

    private static final String TAG = ApiAsyncTask.class.getSimpleName();

    protected final Context mContext;
    private final String mPath;
    private final JSONObject mBody;
    protected final ICallback mCallback;

    public ApiAsyncTask(Context context, String path, JSONObject body, ICallback callback) {
        mContext = context;
        mPath = path;
        mBody = body;
        mCallback = callback;
    }

    /** key, value, key, value ... as a JSONObject; null values are left out. */
    public static JSONObject json(Object... keysAndValues) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                object.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return object;
    }

    /** Runs in the background; null means there is nothing to send. */
    protected JSONObject body() throws Exception {
        return mBody;
    }

    /** Runs in the background with an answer the server accepted. */
    protected void onAnswer(JSONObject answer) throws Exception {
    }

    /** Runs in the background when the call could not be made or its answer not used. */
    protected void onError(Exception e) {
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        try {
            JSONObject body = body();
            if (body == null) {
                return null;
            }
            JSONObject answer = HttpUtil.postJSON(mContext, mPath, body);
            if (answer.has("error")) {
                Log.w(TAG, mPath + " refused: " + answer.optString("error"));
            } else {
                onAnswer(answer);
            }
            return answer;
        } catch (Exception e) {
            Log.e(TAG, "Call " + mPath + " failed.", e);
            onError(e);
            return null;
        }
    }

    protected static boolean isAccepted(JSONObject answer) {
        return answer != null && !answer.has("error");
    }

    @Override
    protected void onPostExecute(JSONObject answer) {
        if (mCallback == null) {
            return;
        }
        if (isAccepted(answer)) {
            mCallback.onSuccess(answer);
        } else {
            mCallback.onFailure();
        }
    }
}
