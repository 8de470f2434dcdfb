/*
 * Shows the app version, the server base URL and a bug report form, and warns with a shortcut to
 * the system settings when the app is still under battery optimization. onCreate binds the views
 * and fills the static text. The public View handlers switch between the "report a bug" entry and
 * the form through setShowBugSubmitForm. Submitting hands the description to a background task and
 * closes the form right away, without waiting for the task to finish.
 */
package com.jalveria.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalveria.android.BuildConfig;
import com.jalveria.android.R;
import com.jalveria.android.async.BugReportAsyncTask;
import com.jalveria.android.util.Log;
import com.jalveria.android.util.URLHelper;

public class AppInfoActivity extends JalveRiaActionBarActivity {

    private static final String TAG = AppInfoActivity.class.getSimpleName();

    LinearLayout layoutReportABug;
    LinearLayout layoutReportBug;
    LinearLayout layoutGoToSettings;
    TextView txtVersion;
    TextView txtUrl;
    TextView txtBugDesc;
    TextView txtBattery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_info);

        getSupportActionBar().setTitle(R.string.app_info);

        layoutReportABug = findViewById(R.id.layoutReportABug);
        layoutReportBug = findViewById(R.id.layoutReportBug);
        layoutGoToSettings = findViewById(R.id.go_to_settings_layout);
        txtVersion = findViewById(R.id.txtVersion);
        txtUrl = findViewById(R.id.txtUrl);
        txtBugDesc = findViewById(R.id.txtBugDesc);
        txtBattery = findViewById(R.id.txtBattery);

        // The screen starts with the entry row shown and the form hidden. This call needs both
        // layout fields, which are bound just above.
        setShowBugSubmitForm(false);

        // Set version.
        txtVersion.setText(getString(R.string.version) + " " + BuildConfig.VERSION_NAME);

        // Set URL.
        String baseUrl = URLHelper.BASE_URL.substring(0, URLHelper.BASE_URL.length() - 1);
        // The substring drops the last character of BASE_URL before it is shown, for example a
        // trailing slash.
        txtUrl.setText(baseUrl);

        // The warning text and the settings button appear only while the system still applies
        // battery optimization to this package.
        if (checkForBatteryOptimizations()) {
            txtBattery.setVisibility(View.VISIBLE);
            layoutGoToSettings.setVisibility(View.VISIBLE);

            // Html.fromHtml renders the markup in the string resource, so the message can carry
            // formatting.
            txtBattery.setText(Html.fromHtml(getString(R.string.msg_phone_battery)));
        } else {
            txtBattery.setVisibility(View.GONE);
            layoutGoToSettings.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true when the package is not on the system's list of apps exempt from battery
     * optimization.
     */
    private boolean checkForBatteryOptimizations() {
        String packageName = getPackageName();
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        if (!pm.isIgnoringBatteryOptimizations(packageName)) {
            return true;
        }
        return false;
    }

    public void onGoToSettings(View v) {
        Log.d(TAG, "Going to settings....");
        Intent intent = new Intent();
        // A "package:" URI built from this app's name makes the settings action open this app's
        // own details page.
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        startActivity(intent);
    }

    public void onReportABug(View v) {
        Log.d(TAG, "Showing report bug form.");
        setShowBugSubmitForm(true);
    }

    public void onCancel(View v) {
        Log.d(TAG, "Cancel bug report.");
        setShowBugSubmitForm(false);
    }


    public void onReportBug(View v) {
        Log.d(TAG, "Submitting bug report.");
        // The description is read at the moment of submit. Each tap starts a separate task on the
        // shared thread pool.
        BugReportAsyncTask bugReportAT = new BugReportAsyncTask(this, txtBugDesc.getText().toString());
        bugReportAT.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // The toast appears at once, before the task has a result, so it does not confirm
        // delivery.
        Toast.makeText(this, getString(R.string.send_bug), Toast.LENGTH_SHORT).show();
        setShowBugSubmitForm(false);
    }

    /**
     * Exactly one of the two layouts is visible after each call.
     */
    private void setShowBugSubmitForm(boolean show) {
        if (show) {
            layoutReportABug.setVisibility(View.GONE);
            layoutReportBug.setVisibility(View.VISIBLE);
        } else {
            layoutReportABug.setVisibility(View.VISIBLE);
            layoutReportBug.setVisibility(View.GONE);
        }

    }
}
