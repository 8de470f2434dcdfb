package com.jalveria.android.util;

import android.content.Context;
import android.util.Base64;

import com.jalveria.android.datastore.UserDataStore;
import com.jalveria.android.service.WalkHttpService;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * JSON over HTTP to URLHelper.BASE_URL. Every call carries the stored email and password.
 */
public class HttpUtil {

    private static final String TAG = HttpUtil.class.getSimpleName();

    public static boolean isOnline(Context context) {
        return WalkHttpService.isOnline(context);
    }

    /**
     * POSTs body as JSON to BASE_URL + path and returns the server's JSON answer. The stored email
     * and password are added unless the body has its own (log in, sign up). A refused call answers
     * {"error": "..."}; an unreachable server throws IOException. Blocks: call off the main thread.
     */
    public static JSONObject postJSON(Context context, String path, JSONObject body) throws IOException, JSONException {
        if (!body.has("email")) {
            body.put("email", UserDataStore.getUserEmail(context));
        }
        if (!body.has("password")) {
            body.put("password", UserDataStore.getUserPassword(context));
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        HttpURLConnection conn = (HttpURLConnection) new URL(URLHelper.BASE_URL + path).openConnection();
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(60000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setFixedLengthStreamingMode(bytes.length);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(bytes);
            }
            int code = conn.getResponseCode();
            Log.d(TAG, "POST " + path + ": " + code);
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in == null) { // a 401 in streaming mode comes without its body
                return new JSONObject().put("error", "HTTP " + code);
            }
            return new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
        } finally {
            conn.disconnect();
        }
    }

    /**
     * The file's contents as Base64, or null when there is no such file.
     */
    public static String readFileBase64(String path) throws IOException {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(path)) {
            return Base64.encodeToString(readAll(in), Base64.NO_WRAP);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
