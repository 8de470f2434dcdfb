package com.jalveria.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.maps.model.LatLng;
import com.jalveria.android.model.entity.Point;

import java.util.List;

public class UIUtil {

    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * The last point of the list (the latest one), or null when there is none.
     */
    public static LatLng getLatestPointAsLatLng(List<Point> points) {
        if (points == null || points.isEmpty()) return null;
        Point latest = points.get(points.size() - 1);
        return new LatLng(latest.lat, latest.lng);
    }

    /**
     * Opens a page of the site in the browser. BASE_URL ends with "/", so a leading "/" of the
     * path is dropped: "/checklist/show" gives BASE_URL + "checklist/show".
     */
    public static void launchJalveRiaWebsiteActivity(Context context, String path) {
        String url = URLHelper.BASE_URL + (path.startsWith("/") ? path.substring(1) : path);
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
