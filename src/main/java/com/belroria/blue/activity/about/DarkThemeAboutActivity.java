/*
 * Shows one what's-new page for the dark theme through a WhatsNewController, using a landscape or
 * portrait layout that matches the current orientation and locking phones to portrait. onCreate
 * builds a WhatsNewCallback and hands it, the page and the root container to the controller.
 * onConfigurationChanged inflates the matching layout again and gives the new root to that same
 * controller. The callback finishes the activity on close or skip. It is written to the saved
 * state bundle and read back on restore, where its activity reference is attached again.
 */
package com.belroria.blue.activity.about;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;
import android.widget.CheckBox;

import com.belroria.blue.R;
import com.belroria.blue.activity.BlueActivity;

import unnamed.AppHelper;
import unnamed.DeviceType;
import unnamed.ListUtils;
import unnamed.WhatsNewListener;
import unnamed.WhatsNewController;
import unnamed.WhatsNewPage;
import unnamed.Localizer;

/**
 * Activity that shows the dark theme what's new page.
 */
public class DarkThemeAboutActivity extends BlueActivity {

    public WhatsNewCallback whatsNewInterface;
    /**
     * Single page shown by the controller: title, body text formatted with the app name, separate
     * portrait and landscape images, close label and logo, each string taken from the Localizer
     * with a resource fallback.
     */
    public WhatsNewPage whatsNewPage =
        new WhatsNewPage(
                Localizer.getInstance().getString("whats_new_2_dark_theme_title", R.string.whats_new_2_dark_theme_title),
                Localizer.getInstance().getFormattedString("whats_new_2_dark_theme_text_v2", R.string.whats_new_2_dark_theme_text_v2, Localizer.getInstance().getAppName()),
                1,
                R.drawable.dark_portrait,
                R.drawable.dark_landscape,
                3292,
                Localizer.getInstance().getString("close_action", R.string.close_action),
                R.drawable.app_bluelogo);
    public WhatsNewController whatsNewController;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only landscape and portrait are handled; any other orientation value keeps the layout
        // that is already set, although the root is still looked up and passed on below.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.whats_new_layout_landscape);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.whats_new_layout_portrait);
        }

        // setContentView creates fresh views, so the controller must get the new root or it keeps
        // working on the detached old one; whatsNewController must already exist from onCreate.
        View mainLayout = findViewById(R.id.whats_new_root_container);
        whatsNewController.setRootView(mainLayout);
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Sets up the activity with a no-action-bar theme through the BlueActivity helper instead
        // of the plain super.onCreate.
        super.onCreateWithTheme(bundle, R.style.Theme_AppCompat_NoActionBar);

        boolean isTablet = DeviceType.isTablet();
        // Phones are held in portrait; tablets follow the device rotation and may reach the
        // landscape branch.
        if (!isTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.whats_new_layout_landscape);
        } else {
            setContentView(R.layout.whats_new_layout_portrait);
        }

        View mainLayout = findViewById(R.id.whats_new_root_container);
        // The callback is created before the controller because it is one of the controller's
        // constructor arguments.
        whatsNewInterface = new WhatsNewCallback(this);
        whatsNewController = new WhatsNewController(this, mainLayout,
                getActivityHelper(), ListUtils.listOf(whatsNewPage),
                R.drawable.app_bluelogo,
                R.drawable.loading_blue,
                whatsNewInterface, -1, AppHelper.getScreenSize(getResources()), 0, Localizer.getInstance().getString("whats_new_skip_action", R.string.whats_new_skip_action));
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // onCreate has normally already set the field, so the serialized callback is used only
        // when the field is still null.
        if (whatsNewInterface == null) {
            whatsNewInterface = (WhatsNewCallback) savedInstanceState.getSerializable("whats_new_interface");
        }

        // The activity field is transient and is not serialized, so a callback read from the
        // bundle has no activity until it is attached here.
        if (whatsNewInterface != null) {
            whatsNewInterface.setActivity(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        // Stored under the same key that onRestoreInstanceState reads.
        outState.putSerializable("whats_new_interface", whatsNewInterface);
    }

    /**
     * Listener given to the controller: close and skip finish the activity, the page is always
     * visible, close is always enabled, no checkbox is shown, and the other events do nothing.
     */
    public static class WhatsNewCallback implements WhatsNewListener {
        public transient Activity activity;
        /**
         * Last orientation read by isPortrait, kept so an answer can be given while no activity is
         * attached.
         */
        public int orientation;

        public WhatsNewCallback(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onCloseClicked(int orientation) {
            activity.finish();
        }

        @Override
        public boolean isPageVisible(int orientation) {
            return true;
        }

        @Override
        public void onShown() {

        }

        @Override
        public void onPageSelected(int orientation) {
        }

        @Override
        public void onCheckBoxChanged(int orientation, boolean isChecked) {

        }

        @Override
        public boolean isPortrait() {
            // With an attached activity the orientation is read fresh; otherwise the last cached
            // value is used, and the initial 0 makes the result false.
            if (activity != null) {
                orientation = activity.getResources().getConfiguration().orientation;
            }
            return orientation == Configuration.ORIENTATION_PORTRAIT;
        }

        public void setActivity(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onSkipClicked() {
            activity.finish();
        }

        @Override
        public boolean hasCheckBox(int orientation) {
            return false;
        }

        @Override
        public void onCheckBoxCreated(CheckBox doNotShowAgainCheckbox) {

        }

        @Override
        public boolean isCloseEnabled(int orientation) {
            return true;
        }
    }
}
