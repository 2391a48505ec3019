package com.belroria.blue.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * The base of the app's screens.
 */
public class BlueActivity extends AppCompatActivity {
}
