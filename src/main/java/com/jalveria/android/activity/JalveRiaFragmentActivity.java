package com.jalveria.android.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the screens that host fragments such as the map.
 */
public abstract class JalveRiaFragmentActivity extends AppCompatActivity {
}
