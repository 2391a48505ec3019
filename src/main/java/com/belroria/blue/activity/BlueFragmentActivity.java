package com.belroria.blue.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * The base of the app's screens that host fragments.
 */
public class BlueFragmentActivity extends AppCompatActivity {
}
