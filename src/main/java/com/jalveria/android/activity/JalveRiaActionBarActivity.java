package com.jalveria.android.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the screens with an action bar (title and up button through getSupportActionBar()).
 */
public abstract class JalveRiaActionBarActivity extends AppCompatActivity {
}
