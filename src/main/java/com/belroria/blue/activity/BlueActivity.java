/*
 * A base screen that adds a themed onCreate and access to the AppCompat delegate.
 */
package com.belroria.blue.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;

/**
 * The base of the app's screens.
 */
public class BlueActivity extends AppCompatActivity {

    /**
     * onCreate under the given theme, for screens that don't use the app's.
     */
    public void onCreateWithTheme(Bundle savedInstanceState, int themeResId) {
        // Set before super.onCreate so the views made there already use the theme.
        setTheme(themeResId);
        super.onCreate(savedInstanceState);
    }

    /**
     * The delegate that carries this screen's AppCompat behaviour.
     */
    public AppCompatDelegate getActivityHelper() {
        return getDelegate();
    }
}
