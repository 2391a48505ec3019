/*
 * A web view set up for hosted web components: JavaScript and file access are on, pinch zoom works
 * without on-screen buttons, and the background uses the theme colour. Both constructors apply the
 * same setup. Two plain flags record whether a page is loaded or is loading, and callers set them
 * so that a loader can refuse a second load.
 */
package com.belroria.blue.webview.react_component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.belroria.blue.view.RigidWebView;

import unnamed.ThemeSettings;

public class ComponentCustomWebView extends RigidWebView {
    public boolean loaded;
    public boolean loadingInProgress;

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isLoadingInProgress() {
        return loadingInProgress;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public void setLoadingInProgress(boolean loadingInProgress) {
        this.loadingInProgress = loadingInProgress;
    }

    public ComponentCustomWebView(Context context) {
        super(context);
        configureWebView(this);
    }

    public ComponentCustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        configureWebView(this);
    }

    /**
     * Runs from both constructors, so every instance gets this setup. Wide viewport with overview
     * mode lays the page out at its declared width and then zooms out to fit the screen.
     */
    public final void configureWebView(WebView webView) {
        webView.setVerticalScrollBarEnabled(true);
        webView.setVerticalScrollbarOverlay(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.setLongClickable(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.setBackgroundColor(ThemeSettings.getInstance().backgroundColor);
    }
}
