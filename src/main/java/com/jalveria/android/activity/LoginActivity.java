package com.jalveria.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalveria.android.JalveRiaApplication;
import com.jalveria.android.R;
import com.jalveria.android.async.LoginAsyncTask;
import com.jalveria.android.callback.ICallback;
import com.jalveria.android.datastore.UserDataStore;
import com.jalveria.android.service.UtilService;
import com.jalveria.android.util.ButtonHighlighterOnTouchListener;
import com.jalveria.android.util.HttpUtil;
import com.jalveria.android.util.Log;
import com.jalveria.android.util.NotificationUtil;
import com.jalveria.android.util.UIUtil;
import com.jalveria.android.util.URLHelper;

/**
 * Login screen. LoginAsyncTask reports back through ICallback, calling onSuccess or onFailure on
 * this activity.
 */
public class LoginActivity extends JalveRiaActivity implements ICallback {

    private static final String TAG = LoginActivity.class.getSimpleName();

    // The email/username edit text field.
    private EditText email;

    // The password edit text field.
    private EditText password;

    // The progress bar for login.
    private ProgressBar progressBar;

    // The validation text
    private TextView loginValidationText;

    // The textbox for displaying no internet access message
    private TextView noInternetText;

    // The forgot password textview.
    private TextView forgotPassword;

    // The login button.
    private RelativeLayout loginButtonLayout;

    // The sign up button.
    private RelativeLayout signUpButtonLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme must be set before super.onCreate and setContentView, or the inflated layout
        // will not pick it up.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // EditText Fields
        email = findViewById(R.id.email_edittext);
        password = findViewById(R.id.password_edittext);

        // TextViews
        progressBar = findViewById(R.id.progressBar);
        loginValidationText = findViewById(R.id.loginValidationText);
        noInternetText = findViewById(R.id.noInternetLogin);
        forgotPassword = findViewById(R.id.forgot_password_link);

        // Buttons
        loginButtonLayout = findViewById(R.id.login_button_layout);
        signUpButtonLayout = findViewById(R.id.sign_up_button_layout);

        loginButtonLayout.setOnTouchListener(new ButtonHighlighterOnTouchListener(loginButtonLayout));
        signUpButtonLayout.setOnTouchListener(new ButtonHighlighterOnTouchListener(signUpButtonLayout));

        // Listeners
        // Other links.
        forgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgotPassword(v);
            }
        });
    }

    public void show_signUp(View v) {
        Intent intent = new Intent(this, SignUpActivity.class);
        startActivity(intent);
    }

    public void login(View v) {
        UIUtil.hideSoftKeyboard(this);

        // Check if online and display error message if offline
        if(!HttpUtil.isOnline(this)){
            noInternetText.setVisibility(View.VISIBLE);
            return;
        }
        // Hidden again once online, so a message from an earlier offline attempt does not linger.
        noInternetText.setVisibility(View.GONE);

        String emailStr = email.getText().toString();
        String passwordStr = password.getText().toString();

        String fcmToken = UserDataStore.getFCMToken(this);
        // Clear the validation text.
        loginValidationText.setVisibility(View.GONE);

        // Display progress bar and log in unless the email is a secret code.
        if (!UtilService.handleSecretCodes(this, emailStr)) {
            progressBar.setVisibility(View.VISIBLE);
           // The thread pool executor runs this alongside other AsyncTasks instead of queuing
           // behind them. The outcome arrives in onSuccess or onFailure.
           new LoginAsyncTask(emailStr, passwordStr, fcmToken, this, this)
                   .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }


    public void forgotPassword(View v) {
        Log.d(TAG, "Redirecting to forgot password page.");
        // The path is appended directly, so this depends on BASE_URL ending in a separator.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URLHelper.BASE_URL + "forgotPassword"));
        startActivity(intent);
    }


    // This will be called on a successful login.  This is when the AsyncTask calls us back.
    @Override
    public void onSuccess(Object obj) {
        // Hide the progress bar.
        progressBar.setVisibility(View.GONE);
        loginValidationText.setVisibility(View.GONE);

        // Go to the map view.
        Intent intent = new Intent(LoginActivity.this, MapActivity.class);
        // NEW_TASK with CLEAR_TASK removes the login screen and everything below it, so Back from
        // the map cannot return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Restart FlutterEngine now that the user is logged in.
        JalveRiaApplication.getInstance().restartFlutterEngine();

        // Generate a new FCM token now that the user is logged in.
        NotificationUtil.generateNewFCMToken(getApplicationContext());

        // Go to the map view.
        startActivity(intent);
    }

    // This will be called on a failed login.  This is when the AsyncTask calls us back.
    @Override
    public void onFailure() {
        // Hide the progress bar.
        Log.d(TAG, "onFailure");
        // The entered email and password are kept so the user can retry.
        progressBar.setVisibility(View.GONE);

        // Show the error.
        loginValidationText.setVisibility(View.VISIBLE);
    }
}
