/*
 * Robolectric tests of the app info screen. They check the version and server address it shows,
 * the battery hint and its settings link, and the bug report form. A report that was sent is
 * checked by reading the server's debug state. The second test marks the app as exempt from
 * battery optimization before the screen is built, and then expects both the hint and its link to
 * be hidden.
 */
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
import com.jalveria.android.ServerAccount;
import com.jalveria.android.util.URLHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AppInfoActivityTest extends AppHarness {

    /**
     * Looks up reports by email first, then compares the description, so reports from other
     * accounts or other runs don't count.
     */
    private static boolean bugStored(String email, String description) {
        for (JSONObject r : ServerAccount.serverRows("bugReports", "email", email)) {
            if (r.optString("description").equals(description)) return true;
        }
        return false;
    }

    @Test
    public void appInfoShowsVersionSiteAndBatteryHintAndSendsABugReport() throws Exception {
        // A fresh server account signed in on the device, so the report goes out under its email.
        ServerAccount user = new ServerAccount().signIn();
        AppInfoActivity info = Robolectric.buildActivity(AppInfoActivity.class).setup().get();
        View screen = info.getWindow().getDecorView();
        // The localized label followed by the version name 3.34.
        assertEquals(app().getString(R.string.version) + " 3.34", text(screen, R.id.txtVersion));
        // The screen shows the base URL without its trailing slash, so one is added back before
        // comparing.
        assertEquals(URLHelper.BASE_URL, text(screen, R.id.txtUrl) + "/");
        // The hint must be visible and contain no '<', so no tag from its source text shows
        // through.
        assertTrue(shown(screen, R.id.txtBattery) && !text(screen, R.id.txtBattery).contains("<"));
        info.findViewById(R.id.go_to_settings_layout).performClick();
        Intent settings = shadowOf(info).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent points at this app's own details page.
        assertEquals("package:" + app().getPackageName(), settings.getDataString());

        // The form's second child holds the buttons: index 0 cancels and index 1 sends, as the
        // steps below show.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) info.findViewById(R.id.layoutReportBug)).getChildAt(1);
        info.findViewById(R.id.layoutReportABug).performClick();
        assertTrue(shown(screen, R.id.layoutReportBug) && !shown(screen, R.id.layoutReportABug));
        // Cancel closes the form and brings back the link that opens it.
        buttons.getChildAt(0).performClick();
        assertTrue(!shown(screen, R.id.layoutReportBug) && shown(screen, R.id.layoutReportABug));

        info.findViewById(R.id.layoutReportABug).performClick();
        // The nanoTime makes the description unique, so bugStored cannot match a report from an
        // earlier run.
        String description = "Map froze at " + System.nanoTime();
        ((TextView) info.findViewById(R.id.txtBugDesc)).setText(description);
        // Sending shows a toast and closes the form at once. The upload finishes later, hence the
        // waitFor.
        buttons.getChildAt(1).performClick();
        assertEquals(app().getString(R.string.send_bug), ShadowToast.getTextOfLatestToast());
        assertTrue(!shown(screen, R.id.layoutReportBug) && shown(screen, R.id.layoutReportABug));
        waitFor(() -> bugStored(user.email, description));
    }

    @Test
    public void batteryHintIsHiddenOnceTheAppIsExempt() {
        PowerManager pm = (PowerManager) app().getSystemService(Context.POWER_SERVICE);
        // Set before the activity is built, so the screen sees the exemption while it sets itself
        // up.
        shadowOf(pm).setIgnoringBatteryOptimizations(app().getPackageName(), true);
        View screen = Robolectric.buildActivity(AppInfoActivity.class).setup().get().getWindow().getDecorView();
        assertTrue(!shown(screen, R.id.txtBattery) && !shown(screen, R.id.go_to_settings_layout));
    }
}
