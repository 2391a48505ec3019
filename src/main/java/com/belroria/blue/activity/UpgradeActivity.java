/*
 * Runs the app's upgrade and what's-new screen: it builds a list of slides, serializes them into
 * an OnboardingFragment, and tracks a database upgrade that DatabaseUpgradeService drives.
 * onCreate reads the mode and builds the slides, and onResume registers for local upgrade
 * broadcasts and EventBus events, then either starts the service or marks the upgrade complete.
 * Progress and completion broadcasts reach updateUIWithUpgradeStatusChange, which sets
 * upgradeInProgress (this blocks Back) or releases the fragment's pending init. Leaving goes
 * through exitUpgrade and finish, which can launch a startup intent, save settings in the
 * background and post UpgradeFinishedEvent.
 */
package com.belroria.blue.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;
import com.belroria.blue.service.DatabaseUpgradeService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import de.greenrobot.event.EventBus;

import unnamed.AppHelper;
import unnamed.Account;
import unnamed.Analytics;
import unnamed.CommandArgs;
import unnamed.ConnectivityChecker;
import unnamed.DeviceType;
import unnamed.Localizer;
import unnamed.OnboardingFragment;
import unnamed.OptimizationProgressEvent;
import unnamed.ShareIntentBuilder;
import unnamed.UpgradeFinishedEvent;

public class UpgradeActivity extends BlueFragmentActivity {

    /**
     * Request code checked in onActivityResult; a result with this code is reported as success
     * only when it is RESULT_OK.
     */
    public static final int ACTIVITY_REQUEST_SHARE = 20;

    public static final String UPGRADE_INTENT_ACTION = "upgrade_databases";

    public static final String EXTRA_WHATS_NEW_MODE = "whats_new";

    public static final String EXTRA_WHATS_NEW_OPEN_SCREEN_POS = "whats_new_open_screen_pos";

    /**
     * When true, a completed upgrade leaves the screen through exitUpgrade instead of handing
     * control to the onboarding page.
     */
    public boolean finishOnUpgrade = false;

    public boolean whatsNewMode = false;

    /**
     * True between a progress report and a completion report; while set, onBackPressed does
     * nothing.
     */
    public boolean upgradeInProgress = false;

    public LocalBroadcastManager localBroadcastManager;

    public UpgradeReceiver upgradeReceiver;

    public IntentFilter intentFilter;

    /**
     * Set only by finishOnboarding, so only Skip or Done makes finish() save settings and post
     * UpgradeFinishedEvent; Back and exits caused by upgrade completion do neither.
     */
    public boolean saveOnFinish = false;

    public BluePreferences preferences;

    /**
     * One snackbar is kept and reused so that each new optimization event updates the same bar
     * instead of stacking new ones.
     */
    public Snackbar snackbar;

    /**
     * Registered only between onResume and onPause, so broadcasts sent while the activity is
     * paused are not delivered here.
     */
    public class UpgradeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("DatabaseUpgradeService.upgradeProgress".equals(action)) {
                String accountUuid = intent.getStringExtra("account_uuid"); // can be null
                // The account lookup is used only to format a description; the upgrade is marked
                // in progress whether or not an account is found.
                Account account = preferencesOf(UpgradeActivity.this).getAccount(accountUuid);
                if (account != null) {
                    String.format(Localizer.getInstance().getString("upgrade_database_format", R.string.upgrade_database_format),
                            account.getDescription());
                }

                setUpgradeComplete(UpgradeActivity.this, false);
            } else if ("DatabaseUpgradeService.upgradeComplete".equals(action)) {
                // Worked cases: an online tablet given the "infra" extra is marked complete only
                // once Blue reports every database up to date; an online tablet without the extra
                // is marked complete at once; offline phones and tablets are marked complete; any
                // other device type leaves the state unchanged and only logs a skip.
                if (ConnectivityChecker.isNetworkReady() && (DeviceType.isTablet())) {
                    if (intent.hasExtra("infra")) { // notify after the last infra upgrade
                        Analytics.trackUpgradeComplete();
                        if (Blue.areDatabasesUpToDate()) {
                            setUpgradeComplete(UpgradeActivity.this, true);
                        }
                    } else {
                        setUpgradeComplete(UpgradeActivity.this, true);
                    }

                } else {
                    if (DeviceType.isPhone() || DeviceType.isTablet()) {
                        setUpgradeComplete(UpgradeActivity.this, true);
                    } else {
                        Analytics.trackUpgradeSkipped();
                    }
                }
            }
        }
    }

    /**
     * Launches the screen in upgrade mode; NEW_TASK allows a non-activity context, and CLEAR_TASK
     * removes the existing task first. It always returns true.
     */
    public static boolean start(Context context) {
        Intent intent = new Intent(context, UpgradeActivity.class);
        intent.setAction(UPGRADE_INTENT_ACTION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
        return true;
    }

    public static void startWhatsNew(Activity activity) {
        // -1 means no start slide, so no position extra is added and showSlides falls back to
        // slide 0.
        startWhatsNew(activity, -1);
    }

    /**
     * Example: startWhatsNew(activity, 2) adds position 2, and the fragment opens on the third
     * slide; any negative position leaves the extra out.
     */
    public static void startWhatsNew(Activity activity, int openScreenPos) {
        Intent intent = new Intent(activity, UpgradeActivity.class);
        intent.setAction(UPGRADE_INTENT_ACTION);
        intent.putExtra(EXTRA_WHATS_NEW_MODE, true);
        if (openScreenPos > -1) {
            intent.putExtra(EXTRA_WHATS_NEW_OPEN_SCREEN_POS, openScreenPos);
        }

        activity.startActivity(intent);
    }

    /**
     * Chooses the drawable for the current orientation, decodes it, and re-encodes it as a base64
     * PNG data URI, so the image can travel inside the slide text like the other slide images.
     */
    public final String bitmapDataUri(int landscapeResId, int portraitResId) {
        int orientation = getResources().getConfiguration().orientation;
        int resourceId = (orientation == Configuration.ORIENTATION_LANDSCAPE) ? landscapeResId :
                portraitResId;
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resourceId);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return "data:image/png;base64," + Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Always rebuilds the content view and replaces whatever fragment sits in the container, so
     * calling it again resets the page.
     */
    public final void showSlides() {
        setContentView(R.layout.activity_container);

        int showFromBuild = Blue.getPrevBuild();
        if (whatsNewMode) {
            // In what's-new mode -1 always passes the <= 5008 test below, so the full set of five
            // slides is shown whatever the database state.
            showFromBuild = -1;
        }

        // show upgrade page if database upgrade is needed
        List<WhatsNewSlide> slideList = new ArrayList<>();
        // Example: with a previous build of 6000 and databases not up to date, neither test holds
        // and the list holds only the upgrade slide.
        if (Blue.areDatabasesUpToDate() || showFromBuild <= 5008) {
            Localizer localizer = Localizer.getInstance();
            String provider = localizer.getAppName();
            slideList.add(new WhatsNewSlide(
                    localizer.getString("onboarding_private_title", R.string.onboarding_private_title),
                    localizer.getFormattedString("onboarding_private_description", R.string.onboarding_private_description, provider),
                    readAsset("privacy_image.txt"),
                    localizer.getString("next_action", R.string.next_action), 11276));
            slideList.add(new WhatsNewSlide(
                    localizer.getString("onboarding_calendar_title", R.string.onboarding_calendar_title),
                    localizer.getFormattedString("onboarding_calendar_description", R.string.onboarding_calendar_description, provider),
                    readAsset("calendar_image.txt"),
                    localizer.getString("next_action", R.string.next_action), 11276));
            slideList.add(new WhatsNewSlide(
                    localizer.getFormattedString("onboarding_clusters_people_title", R.string.onboarding_clusters_people_title, provider),
                    localizer.getString("onboarding_clusters_people_description", R.string.onboarding_clusters_people_description),
                    readAsset("people_image.txt"),
                    localizer.getString("next_action", R.string.next_action), 11276));
            slideList.add(new WhatsNewSlide(
                    localizer.getString("onboarding_later_board_title", R.string.onboarding_later_board_title),
                    localizer.getFormattedString("onboarding_later_board_description", R.string.onboarding_later_board_description, provider),
                    readAsset("laterboard_image.txt"),
                    localizer.getString("next_action", R.string.next_action), 11276));
            slideList.add(new WhatsNewSlide(
                    localizer.getString("onboarding_cross_platform_title", R.string.onboarding_cross_platform_title),
                    localizer.getString("onboarding_cross_platform_description", R.string.onboarding_cross_platform_description),
                    readAsset("cross_platform_image.txt"),
                    localizer.getString("close_action", R.string.close_action), 11276));
        } else {
            WhatsNewSlide upgradeSlide = buildUpgradeSlide();
            slideList.add(upgradeSlide);
        }

        // The list is never empty here, since both branches add at least one slide; the final
        // slide hides Skip and shows Done.
        WhatsNewSlide last = slideList.get(slideList.size() - 1);
        last.skipButtonHidden = true;
        last.showDoneButton = true;
        CommandArgs args = new CommandArgs(slideList);

        String output = args.toString();
        // Drops the first and last characters of the serialized list before giving it to the
        // fragment.
        output = output.substring(1, output.length() - 1);

        OnboardingFragment newFragment = new OnboardingFragment();
        newFragment.slidesJson = output;
        // Defaults to 0 when the launcher passed no position.
        newFragment.startSlide = getIntent().getIntExtra(EXTRA_WHATS_NEW_OPEN_SCREEN_POS, 0);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.container, newFragment, OnboardingFragment.TAG);
        ft.commit();

        // The flag is cleared and the settings are committed synchronously on the main thread, so
        // the slides are not requested again on the next start even if the user leaves without
        // pressing Skip or Done.
        Blue.setRequiresWhatsNewDialog(false);

        // Update preferences
        SharedPreferences prefs = BluePreferences.getPreferences(getApplicationContext()).getSharedPreferences();
        SharedPreferences.Editor edit = prefs.edit();
        Blue.save(edit);
        edit.commit();
    }

    /**
     * Returns the asset's bytes as text in the platform default charset; on an IOException it
     * returns an empty string and the slide is built without image data.
     */
    public final String readAsset(String fileName) {
        try {
            InputStream is = getAssets().open(fileName);
            // The buffer is sized from available() and filled by a single read() call.
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            return new String(buffer);
        } catch (IOException ex) {
            return "";
        }
    }

    public void goBack() {
        exitUpgrade();
    }

    /**
     * The page's Skip or Done: leaves, saving the settings on finish. The page calls it on a
     * background thread.
     */
    public void finishOnboarding() {
        saveOnFinish = true;
        // exitUpgrade starts an activity and finishes this one, so it is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                exitUpgrade();
            }
        });
    }

    /**
     * Outside what's-new mode, the intent built by ShareIntentBuilder is started before the screen
     * closes; a what's-new visit only closes the screen.
     */
    public final void exitUpgrade() {
        if (!whatsNewMode) { // show action only the first time
            ShareIntentBuilder builder = new ShareIntentBuilder(this);
            Intent startupIntent = builder.build();

            String startupIntentAction = startupIntent.getAction();
            // When the built intent is one of the send actions, a second intent is built from the
            // same builder and started in its place.
            if (Intent.ACTION_SEND.equals(startupIntentAction) ||
                    Intent.ACTION_SEND_MULTIPLE.equals(startupIntentAction) ||
                    Intent.ACTION_SENDTO.equals(startupIntentAction)) {
                startupIntent = builder.build();
            }

            startActivity(startupIntent);
        }

        finish();
    }

    /**
     * Must run before onResume, which registers the receiver with this filter and manager.
     */
    public final void initReceivers() {
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        upgradeReceiver = new UpgradeReceiver();
        intentFilter = new IntentFilter("DatabaseUpgradeService.upgradeProgress");
        intentFilter.addAction("DatabaseUpgradeService.upgradeComplete");
    }

    /**
     * false only marks the upgrade as running. true clears the mark and either exits or lets the
     * onboarding page continue.
     */
    public final void updateUIWithUpgradeStatusChange(boolean isUpgradeComplete) {
        if (!isUpgradeComplete) {
            upgradeInProgress = true;
        } else {
            upgradeInProgress = false;

            if (finishOnUpgrade) {
                exitUpgrade();
            } else {
                OnboardingFragment fragment = (OnboardingFragment) getSupportFragmentManager().findFragmentByTag(OnboardingFragment.TAG);

                // If the fragment left a deferred init, it runs now; otherwise the static
                // pageReady flag records completion so the page can proceed when it is ready.
                if (fragment != null && fragment.pendingInit != null) {
                    fragment.pendingInit.run();
                } else {
                    OnboardingFragment.pageReady = true;
                }
            }
        }
    }

    /**
     * Slide data read by the onboarding page after serialization; all fields are public so they
     * can be serialized.
     */
    public static class WhatsNewSlide {
        public final String title;
        public final String description;
        public final String slideImage;
        public final Object slideProps;
        public final Object headerProps;
        public final Object imgProps;
        public final Object descriptionProps;
        /**
         * Not final, so showSlides can mark the last slide after the list is built.
         */
        public boolean skipButtonHidden;
        public final String nextButtonText;
        public boolean showDoneButton;
        public final int buildNumber;

        public int getShowFromBuild() {
            return buildNumber;
        }

        public WhatsNewSlide(String title,
        String description,
        String slideImage,
        Object slideProps,
        Object headerProps,
        Object imgProps,
        Object descriptionProps,
        boolean skipButtonHidden,
        String nextButtonText, boolean showDoneButton, int buildNumber) {

            this.title = title;
            this.description = description;
            this.slideImage = slideImage;
            this.slideProps = slideProps;
            this.headerProps = headerProps;
            this.imgProps = imgProps;
            this.descriptionProps = descriptionProps;
            this.skipButtonHidden = skipButtonHidden;
            this.nextButtonText = nextButtonText;
            this.showDoneButton = showDoneButton;
            this.buildNumber = buildNumber;
        }

        /**
         * Short form used for every slide built in this class: no props objects, Skip shown and
         * Done hidden.
         */
        public WhatsNewSlide(String title, String description, String slideImage, String nextButtonText, int buildNumber) {
            this(title, description, slideImage, null, null, null, null, false, nextButtonText, false, buildNumber);
        }
    }

    /**
     * Single slide shown when an upgrade is pending; its build number is Integer.MAX_VALUE, where
     * the onboarding slides use 11276.
     */
    public final WhatsNewSlide buildUpgradeSlide() {
        return new WhatsNewSlide(
                Localizer.getInstance().getString("whats_new_upgrade_title", R.string.whats_new_upgrade_title),
                Localizer.getInstance().getFormattedString("whats_new_upgrade_text_v2", R.string.whats_new_upgrade_text_v2, Localizer.getInstance().getAppName()),
                bitmapDataUri(R.drawable.upgrading_landscape, R.drawable.upgrading_portrait),
                Localizer.getInstance().getString("close_action", R.string.close_action),
                Integer.MAX_VALUE);
    }

    /**
     * super.finish() runs first; the save happens afterwards on AsyncTask's shared pool, so it can
     * complete after the activity is gone.
     */
    @Override
    public void finish() {
        super.finish();
        if (saveOnFinish) {
            Executor executorService = AsyncTask.THREAD_POOL_EXECUTOR;
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    SharedPreferences prefs = BluePreferences.getPreferences(UpgradeActivity.this).getSharedPreferences();
                    SharedPreferences.Editor edit = prefs.edit();
                    Blue.save(edit);
                    edit.commit();
                }
            });
            final EventBus eventBus = EventBus.getDefault();
            // Posted on the finishing thread right after the save is queued, so subscribers may
            // receive it before the commit completes.
            eventBus.post(new UpgradeFinishedEvent());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are only passed to the superclass.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == ACTIVITY_REQUEST_SHARE) {
            boolean success = resultCode == Activity.RESULT_OK;
            Analytics.setUpgradeResult(success);
            AppHelper.handleUpgradeResult(this, success);
        }

    }

    /**
     * Back is ignored while an upgrade is running; otherwise it takes the same exit path as the
     * page's close action.
     */
    @Override
    public void onBackPressed() {
        if (!upgradeInProgress) {
            goBack();
        }
    }

    /**
     * Swaps the content view for an orientation-specific layout; any other orientation value keeps
     * the current view.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.whats_new_layout_landscape);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.whats_new_layout_portrait);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Phones are locked to portrait; tablets may rotate.
        super.onCreateWithTheme(savedInstanceState, R.style.Theme_AppCompat_NoActionBar);
        if (!DeviceType.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Intent intent = getIntent();
        // Read before showSlides, which uses it to choose the slide set; it also decides later
        // whether exitUpgrade starts the startup intent.
        whatsNewMode = intent.getBooleanExtra(EXTRA_WHATS_NEW_MODE, false);

        preferences = BluePreferences.getPreferences(getApplicationContext());

        initReceivers();

        showSlides();
    }

    /**
     * Unregisters both the receiver and the EventBus subscriber, matching the registrations in
     * onResume.
     */
    @Override
    public void onPause() {
        localBroadcastManager.unregisterReceiver(upgradeReceiver);
        final EventBus eventBus = EventBus.getDefault();
        eventBus.unregister(this);
        super.onPause();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Every resume checks the database state again, so returning to the screen restarts an
     * unfinished upgrade and marks it in progress, which blocks Back until a completion broadcast
     * arrives.
     */
    @Override
    public void onResume() {
        super.onResume();

        final EventBus eventBus = EventBus.getDefault();
        eventBus.register(this);

        localBroadcastManager.registerReceiver(upgradeReceiver, intentFilter);

        // Restart the upgrade if the databases are still outdated
        if (!Blue.areDatabasesUpToDate()) {
            updateUIWithUpgradeStatusChange(false);
            DatabaseUpgradeService.start(this);
        } else {
            // Already up to date, so the page is released at once through the pending init or the
            // pageReady flag.
            updateUIWithUpgradeStatusChange(true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    /**
     * Static accessors used by the inner receiver to reach the activity's preferences and status
     * handler.
     */
    public static BluePreferences preferencesOf(UpgradeActivity activity) {
        return activity.preferences;
    }

    public static void setUpgradeComplete(final UpgradeActivity activity, final boolean upgradeComplete) {
        activity.updateUIWithUpgradeStatusChange(upgradeComplete);
    }

    /**
     * Called on the main thread for each optimization event. Example: progress 42 gives
     * "Optimizing 42%", and a completed event replaces the text with "Optimization Completed!" and
     * shortens the bar to 2000 ms.
     */
    public void onEventMainThread(final OptimizationProgressEvent event) {
        String msg = "Optimizing ";
        msg += String.format("%d", event.getProgress()) + "%";


        if (event.isComplete()) {
            msg = "Optimization Completed!";
        }

        View view = findViewById(android.R.id.content);
        // The first event creates and shows the bar; later events reuse it, change only its text
        // and show it again only if it has been dismissed.
        if (snackbar == null) {
            snackbar = Snackbar
                    .make(view, msg, Snackbar.LENGTH_LONG);

            if (event.isComplete()) {
                snackbar.setDuration(2000);
            }

            TextView text = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            int textColorId = getResources().getColor(R.color.white);
            text.setTextColor(textColorId);
            snackbar.show();
        } else {
            if (event.isComplete()) {
                snackbar.setDuration(2000);
            }

            TextView text = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            int textColorId = getResources().getColor(R.color.white);
            text.setTextColor(textColorId);
            text.setText(msg);

            if (!snackbar.isShown()) {
                snackbar.show();
            }
        }
    }


}
