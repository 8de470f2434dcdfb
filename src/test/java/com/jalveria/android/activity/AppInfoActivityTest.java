package com.jalveria.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalveria.android.AppHarness;
import com.jalveria.android.R;
import com.jalveria.android.SignedUpUser;
import com.jalveria.android.util.URLHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AppInfoActivityTest extends AppHarness {

    private static String text(AppInfoActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean shown(AppInfoActivity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static boolean bugStored(String email, String description) {
        JSONArray reports = SignedUpUser.serverTable("bugReports");
        for (int i = 0; i < reports.length(); i++) {
            JSONObject r = reports.optJSONObject(i);
            if (r.optString("email").equals(email) && r.optString("description").equals(description)) return true;
        }
        return false;
    }

    @Test
    public void appInfoShowsVersionSiteAndBatteryHintAndSendsABugReport() throws Exception {
        SignedUpUser user = new SignedUpUser("Rex");
        AppInfoActivity info = Robolectric.buildActivity(AppInfoActivity.class).setup().get();
        assertEquals(app().getString(R.string.version) + " 3.34", text(info, R.id.txtVersion));
        assertEquals(URLHelper.BASE_URL, text(info, R.id.txtUrl) + "/");
        assertTrue(shown(info, R.id.txtBattery) && !text(info, R.id.txtBattery).contains("<"));
        info.findViewById(R.id.go_to_settings_layout).performClick();
        Intent settings = shadowOf(info).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app().getPackageName(), settings.getDataString());

        ViewGroup buttons = (ViewGroup) ((ViewGroup) info.findViewById(R.id.layoutReportBug)).getChildAt(1);
        info.findViewById(R.id.layoutReportABug).performClick();
        assertTrue(shown(info, R.id.layoutReportBug) && !shown(info, R.id.layoutReportABug));
        buttons.getChildAt(0).performClick();
        assertTrue(!shown(info, R.id.layoutReportBug) && shown(info, R.id.layoutReportABug));

        info.findViewById(R.id.layoutReportABug).performClick();
        String description = "Map froze at " + System.nanoTime();
        ((TextView) info.findViewById(R.id.txtBugDesc)).setText(description);
        buttons.getChildAt(1).performClick();
        assertEquals(app().getString(R.string.send_bug), ShadowToast.getTextOfLatestToast());
        assertTrue(!shown(info, R.id.layoutReportBug) && shown(info, R.id.layoutReportABug));
        waitFor(() -> bugStored(user.email, description));
    }

    @Test
    public void batteryHintIsHiddenOnceTheAppIsExempt() {
        PowerManager pm = (PowerManager) app().getSystemService(Context.POWER_SERVICE);
        shadowOf(pm).setIgnoringBatteryOptimizations(app().getPackageName(), true);
        AppInfoActivity info = Robolectric.buildActivity(AppInfoActivity.class).setup().get();
        assertTrue(!shown(info, R.id.txtBattery) && !shown(info, R.id.go_to_settings_layout));
    }
}
