/*
 * Manages the signed-in account: switching to another user, opening the forgot-password page in a
 * browser, and logging out. A switch runs a LoginAsyncTask with this activity as the callback. On
 * success it wipes local data, saves the new credentials, restarts the Flutter engine and opens
 * the map as a new task. Logout wipes local data, closes every activity in the task and starts
 * StartUpActivity again, which routes by whatever user email is then stored.
 */
package com.jalveria.android.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.jalveria.android.JalveRiaApplication;
import com.jalveria.android.R;
import com.jalveria.android.async.LoginAsyncTask;
import com.jalveria.android.callback.ICallback;
import com.jalveria.android.datastore.UserDataStore;
import com.jalveria.android.repository.PetRepository;
import com.jalveria.android.repository.WalkRepository;
import com.jalveria.android.service.UtilService;
import com.jalveria.android.util.ButtonHighlighterOnTouchListener;
import com.jalveria.android.util.HttpUtil;
import com.jalveria.android.util.Log;
import com.jalveria.android.util.UIUtil;
import com.jalveria.android.util.URLHelper;

public class UserAccountActivity extends JalveRiaActionBarActivity implements ICallback {
    private static String TAG = UserAccountActivity.class.getSimpleName();
    private EditText email;
    private EditText password;
    private ProgressBar progressBar;
    private TextView errorText;
    private TextView noInternetText;
    private RelativeLayout changeUserButtonLayout;
    private TextView forgotPasswordText;
    private TextView logoutText;
    private WalkRepository mWalkRepository;
    private PetRepository mPetRepository;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme); // replace the default theme
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_account);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.user_account);

        // Both repositories are built on the application, not the activity, as their context.
        mWalkRepository = new WalkRepository(getApplication());
        mPetRepository = new PetRepository(getApplication());

        email = findViewById(R.id.email_edittext_account);
        password = findViewById(R.id.password_edittext_account);
        progressBar = findViewById(R.id.progressBar_account);
        errorText = findViewById(R.id.changeUserValidationText);
        noInternetText = findViewById(R.id.noInternetSwitchUsers);
        changeUserButtonLayout = findViewById(R.id.change_user_button_layout);
        changeUserButtonLayout.setOnTouchListener(new ButtonHighlighterOnTouchListener(changeUserButtonLayout));
        forgotPasswordText = findViewById(R.id.forgot_password_link);
        logoutText = findViewById(R.id.logout);
        // Both text links get their click handlers in code here.
        forgotPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgotPassword(v);
            }
        });
        logoutText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout(v);
            }
        });
    }

    public void changeUser(View v) {
        UIUtil.hideSoftKeyboard(this);
        // The connection is checked first. When offline, the method returns before the earlier
        // error message is hidden or any request starts.
        if (!HttpUtil.isOnline(this)) {
            noInternetText.setVisibility(View.VISIBLE);
            return;
        }
        noInternetText.setVisibility(View.GONE);
        String emailString = email.getText().toString();
        String passwordString = password.getText().toString();
        // The stored FCM token is sent with the credentials in the login request.
        String fcmToken = UserDataStore.getFCMToken(this);
        errorText.setVisibility(View.GONE);
        // A true result means the entered email was handled as a code, so no login is sent and the
        // progress bar stays hidden.
        if (!UtilService.handleSecretCodes(this, emailString)) {
            progressBar.setVisibility(View.VISIBLE);
            LoginAsyncTask login = new LoginAsyncTask(emailString, passwordString, fcmToken, this, this);
            login.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public void forgotPassword(View v) {
        Log.d(TAG, "Redirecting to forgot password page.");
        // The path is appended to BASE_URL with no separator added, and the page opens in whatever
        // app handles ACTION_VIEW for that URL.
        Intent forgotPasswordIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(URLHelper.BASE_URL + "forgotPassword"));
        UserAccountActivity.this.startActivity(forgotPasswordIntent);
    }

    @Override
    public void onSuccess(Object result) {
        System.out.println("Success");
        progressBar.setVisibility(View.GONE);
        // Delete old / existing records (this also clears the stored user), then sign the new user in again
        mWalkRepository.deleteAllData();
        UserDataStore.setUserEmail(email.getText().toString(), this);
        UserDataStore.setUserPassword(password.getText().toString(), this);
        JalveRiaApplication.getInstance().restartFlutterEngine();
        errorText.setVisibility(View.GONE);
        Intent mapIntent = new Intent(this, MapActivity.class);
        // CLEAR_TASK together with NEW_TASK removes this screen and everything under it, so the
        // map becomes the root for the new user.
        mapIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(mapIntent);
    }

    @Override
    public void onFailure() {
        System.out.println("Failure");
        progressBar.setVisibility(View.GONE);
        errorText.setVisibility(View.VISIBLE);
    }

    public void logout(View view){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle( getString(R.string.logout_title));

        builder.setPositiveButton(R.string.logout, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Log.d(TAG, "Logging out user");
                // finishAffinity closes every activity in this task. StartUpActivity is then
                // started from the application context, which needs FLAG_ACTIVITY_NEW_TASK because
                // that context is not an activity.
                mWalkRepository.deleteAllData();
                finishAffinity();
                Intent startUpIntent = new Intent(getApplicationContext(), StartUpActivity.class);
                startUpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(startUpIntent);
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            // Dismissing the dialog leaves the account untouched.
            public void onClick(DialogInterface dialog, int which) {
                Log.d(TAG, "Cancel pick-up.");
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

}
