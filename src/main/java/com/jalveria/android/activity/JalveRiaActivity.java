package com.jalveria.android.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the full-screen entry screens (start-up, login, sign up), which use no action bar.
 */
public abstract class JalveRiaActivity extends AppCompatActivity {
}
