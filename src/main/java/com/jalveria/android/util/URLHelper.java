package com.jalveria.android.util;

/**
 * Where the server lives. BASE_URL ends with "/", so paths are appended without a separator
 * ("forgotPassword", "api/login"). It comes from the system property jalveria.baseUrl, else this
 * machine's stand-in server (stubs/server).
 */
public class URLHelper {

    public static String BASE_URL = withSlash(System.getProperty("jalveria.baseUrl", "http://localhost:8642/"));

    private static String withSlash(String url) {
        return url.endsWith("/") ? url : url + "/";
    }
}
