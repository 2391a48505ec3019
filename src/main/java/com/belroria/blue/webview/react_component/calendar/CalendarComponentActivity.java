/*
 * Shows the calendar web view held by the calendar manager, filling this screen's layout with it,
 * or shows a dialog that closes the screen when the calendar is not supported. The manager's web
 * view client is pointed at this activity before the view is attached. The view is added to the
 * layout on create and removed on destroy, so the same instance can be attached again by a later
 * screen.
 */
package com.belroria.blue.webview.react_component.calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.belroria.blue.R;
import com.belroria.blue.activity.BlueActivity;

import unnamed.AppHelper;
import unnamed.CalendarManager;
import unnamed.Localizer;

/**
 * Hosts the calendar web component.
 */

public class CalendarComponentActivity extends BlueActivity {

    public WebView componentView;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.component_layout);
        loadCalendarComponent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The web view belongs to the manager and outlives this activity, so it is detached here;
        // left attached, it would keep this destroyed layout as its parent, and adding it to
        // another layout would throw.
        ViewGroup layout = findViewById(R.id.component_lyt);
        layout.removeView(componentView);
    }

    public final void showNotSupportedDialog(final Activity activity) {
        Localizer localizer = Localizer.getInstance();
        String title = localizer.getString("calendar_not_supported_title", R.string.calendar_account_error_title);
        String message = localizer.getString("calendar_not_supported_message", R.string.calendar_not_supported_message);

        AlertDialog.Builder dialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Ok", (dialog1, which) -> {
                    // Pressing Ok and cancelling both finish the given activity, so the screen
                    // never stays open without a calendar.
                    if (activity != null) activity.finish();
                })
                .setOnCancelListener(dialogInterface -> {
                    if (activity != null) activity.finish();
                });
        dialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return false;
    }

    public final void loadCalendarComponent() {
        ViewGroup layout = findViewById(R.id.component_lyt);
        AppHelper.setActionBarTitle(this, "Calendar");
        CalendarManager calendarManager = CalendarManager.getInstance();
        if (calendarManager.isCalendarNotSupported()) {
            showNotSupportedDialog(this);
        } else {
            calendarManager.getWebViewClient().setActivity(this);
            componentView = calendarManager.getWebView();
            componentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            layout.addView(componentView);
        }
    }
}
