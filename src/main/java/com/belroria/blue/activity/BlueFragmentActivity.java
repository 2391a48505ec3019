package com.belroria.blue.activity;

/**
 * The base of the app's screens that host fragments.
 */
public class BlueFragmentActivity extends BlueActivity {
}
