/*
 * Adds nothing to WebView: its three constructors pass straight to the matching WebView ones, for
 * creation in code or from a layout, with or without a default style.
 */
package com.belroria.blue.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The app's base WebView, for pages the app shows in its own screens.
 */
public class RigidWebView extends WebView {

    public RigidWebView(Context context) {
        super(context);
    }

    public RigidWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RigidWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
