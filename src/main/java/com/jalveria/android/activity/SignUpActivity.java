/*
 * Runs the sign-up screen. It checks the entered name, email and password on the device, then
 * sends them to the server through a SignUpAsyncTask that reports back to this activity. On
 * success it saves the returned profile locally and opens the map as a new task. On any error it
 * shows the matching message. The cancel and save buttons are disabled while a request is running,
 * and every path that starts no request enables them again.
 */
package com.jalveria.android.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalveria.android.JalveRiaApplication;
import com.jalveria.android.R;
import com.jalveria.android.async.SignUpAsyncTask;
import com.jalveria.android.callback.ICallback;
import com.jalveria.android.datastore.UserDataStore;
import com.jalveria.android.util.ButtonHighlighterOnTouchListener;
import com.jalveria.android.util.HttpUtil;
import com.jalveria.android.util.Log;
import com.jalveria.android.util.NotificationUtil;
import com.jalveria.android.util.UIUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity passes itself to SignUpAsyncTask as the ICallback, so onSuccess or onFailure
 * receives the outcome of each request that signUp starts.
 */
public class SignUpActivity extends JalveRiaActivity implements ICallback {
    private static final String TAG = SignUpActivity.class.getSimpleName();

    private EditText firstName;
    private EditText lastName;
    private EditText email;
    private EditText password;
    private EditText company;
    private TextView emailError;
    private TextView passwordError;
    private TextView firstNameError;
    private TextView lastNameError;
    private TextView emailInvalid;
    private TextView passwordInvalid;
    private TextView userExistsError;
    private TextView signUpErrorText;
    private TextView noInternetText;
    /**
     * Reset to false at the start of each signUp and set to true by any failed check; only signUp
     * reads it.
     */
    private Boolean error;
    private ProgressBar progressBar;
    private RelativeLayout cancelButtonLayout;
    private RelativeLayout saveButtonLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme); // replace the default theme
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        firstName = findViewById(R.id.firstname_edittext);
        lastName = findViewById(R.id.lastname_edittext);
        email = findViewById(R.id.email_edittext);
        password = findViewById(R.id.password_edittext);
        company = findViewById(R.id.company_edittext);
        firstNameError = findViewById(R.id.firstname_error);
        lastNameError = findViewById(R.id.lastname_error);
        emailError = findViewById(R.id.email_error);
        passwordError = findViewById(R.id.password_error);
        emailInvalid = findViewById(R.id.email_invalid);
        passwordInvalid = findViewById(R.id.password_invalid);
        userExistsError = findViewById(R.id.user_exits_error);
        signUpErrorText = findViewById(R.id.signUpError);
        noInternetText = findViewById(R.id.noInternetSignUp);
        cancelButtonLayout = findViewById(R.id.cancel_button_layout);
        saveButtonLayout = findViewById(R.id.save_button_layout);
        cancelButtonLayout.setOnTouchListener(new ButtonHighlighterOnTouchListener(cancelButtonLayout));
        saveButtonLayout.setOnTouchListener(new ButtonHighlighterOnTouchListener(saveButtonLayout));
        // The buttons start enabled; signUp disables them before it does anything else.
        enableButtons(true);
        progressBar = findViewById(R.id.sign_up_progress_bar);
    }

    private void enableButtons(boolean enable) {
        cancelButtonLayout.setEnabled(enable);
        saveButtonLayout.setEnabled(enable);
    }

    /**
     * Disabling both buttons first keeps a second tap from starting a second request while this
     * one is pending.
     */
    public void signUp(View v) {
        Log.d(TAG, "signUp.");
        enableButtons(false);
        UIUtil.hideSoftKeyboard(this);
        error = false;

        // Hides every message from an earlier attempt, so only the problems from this attempt are
        // shown.
        clearErrors();

        // Every check runs instead of stopping at the first failure, so all problems show at once.
        // For example, an empty first name and the 4-character password "abcd" show both
        // firstNameError and passwordInvalid. The checks compare against "" with no trimming, so a
        // field of spaces passes.
        if (firstName.getText().toString().equals("")) {
            firstNameError.setVisibility(View.VISIBLE);
            error = true;
        }
        if (lastName.getText().toString().equals("")) {
            lastNameError.setVisibility(View.VISIBLE);
            error = true;
        }
        // The else-if means an email field shows either the empty message or the malformed
        // message, never both.
        if (email.getText().toString().equals("")) {
            emailError.setVisibility(View.VISIBLE);
            error = true;
        } else if (!isEmailValid(email.getText().toString())) {
            emailInvalid.setVisibility(View.VISIBLE);
            error = true;
        }
        if (password.getText().toString().equals("")) {
            passwordError.setVisibility(View.VISIBLE);
            error = true;
        } else if (password.getText().toString().length() < 6) {
            passwordInvalid.setVisibility(View.VISIBLE);
            error = true;
        }
        if (!error) {

            // The connection is checked only after the input is valid. When offline, only
            // noInternetText appears and the buttons are enabled again.
            if (HttpUtil.isOnline(this)) {
                progressBar.setVisibility(View.VISIBLE);
                // Field values are read once here. The activity is passed both as the context and
                // as the callback.
                SignUpAsyncTask signUp = new SignUpAsyncTask(this, firstName.getText().toString(), lastName.getText().toString(), email.getText().toString(), password.getText().toString(), company.getText().toString(), this);
                // THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks instead of
                // waiting on the default serial executor.
                signUp.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            } else {
                noInternetText.setVisibility(View.VISIBLE);
                enableButtons(true);
            }
        }else {
            // Input error. re-enable buttons
            enableButtons(true);
        }
    }

    private void clearErrors(){
        signUpErrorText.setVisibility(View.GONE);
        userExistsError.setVisibility(View.GONE);
        firstNameError.setVisibility(View.GONE);
        lastNameError.setVisibility(View.GONE);
        emailError.setVisibility(View.GONE);
        passwordError.setVisibility(View.GONE);
        emailInvalid.setVisibility(View.GONE);
        passwordInvalid.setVisibility(View.GONE);
        noInternetText.setVisibility(View.GONE);
    }
    public void cancel(View v) {
        super.onBackPressed();
    }

    /**
     * Requires the whole string to match the platform's email pattern, not just part of it.
     */
    boolean isEmailValid(CharSequence email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    @Override
    public void onSuccess(Object result) {
        Log.e(TAG, "Got signup response.");
        // callback when the sign-up request returns
        try {
            JSONObject acceptData = (JSONObject) result;
            // The password is saved from the text field, because it is not read from the response.
            UserDataStore.setUserPassword(password.getText().toString(), this);
            UserDataStore.setUserFirstName(acceptData.getString("firstName"), this);
            UserDataStore.setUserLastName(acceptData.getString("lastName"), this);
            UserDataStore.setUserEmail(acceptData.getString("username"), this);
            UserDataStore.setUserPlan(acceptData.getString("subscriptionPlanName"), this);
            UserDataStore.setUserSubscription(acceptData.getBoolean("inAppPayments"), this);
            UserDataStore.setUserRoleName(acceptData.getString("roleName"), this);
            UserDataStore.setTotalDogsInt(acceptData.getInt("totalDogs"), this);
            UserDataStore.setMaxDogsInt(acceptData.getInt("maxDogs"), this);
            UserDataStore.setChecklist(acceptData.getString("checklist"), this);
            Log.d(TAG, "Saved user information locally.");
            Intent mapIntent = new Intent(this, MapActivity.class);
            // CLEAR_TASK together with NEW_TASK empties the back stack, so the map becomes the
            // root and Back cannot return to sign-up.
            mapIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            // Marks this launch as a fresh sign-up for the receiving activity.
            mapIntent.putExtra("new_signup",true);
            // Runs after the new user data is stored and before the map starts.
            JalveRiaApplication.getInstance().restartFlutterEngine();
            // Get FCM Token upon signup
            NotificationUtil.generateNewFCMToken(getApplicationContext());
            startActivity(mapIntent);
        } catch (JSONException jsonException) {
            enableButtons(true);
            try {
                JSONObject acceptData = (JSONObject) result;
                // The match is exact: only the text "User already exists." shows userExistsError.
                // Any other error text shows the generic message.
                if ((acceptData.getString("error")).equals("User already exists.")) {
                    userExistsError.setVisibility(View.VISIBLE);
                } else {
                    signUpErrorText.setVisibility(View.VISIBLE);
                }
            } catch (JSONException error) {
                // Reached when the result has neither the profile keys nor an "error" value.
                signUpErrorText.setVisibility(View.VISIBLE);
                Log.e(TAG, "Caught exception.", jsonException);
            }
        }
        // Runs on every path through onSuccess, including both error branches.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onFailure() {
        System.out.println("Failure");
        signUpErrorText.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        enableButtons(true);
    }

}
