/*
 * Shows an explanation screen for a banner option that is configurable from Android 8.0 (API 26)
 * on. It fills its views with localized text and wires two buttons. The configure button opens the
 * system settings page for one notification channel of this app. The OK button optionally records
 * the "don't show again" choice, then closes the screen and restarts the Accounts activity as the
 * root of a new task. The up arrow only closes the screen.
 */
package com.belroria.blue.controller.notification.sdk26;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroria.blue.Blue;
import com.belroria.blue.R;
import com.belroria.blue.activity.Accounts;
import com.belroria.blue.activity.BlueFragmentActivity;

import unnamed.AppHelper;
import unnamed.Analytics;
import unnamed.AppHolder;
import unnamed.Localizer;
import unnamed.SdkVersion;

public class ServiceNotificationClickActivity extends BlueFragmentActivity {

    public ImageView bannerImage;
    public Button customizeButton;
    public TextView explanationText;
    public CheckBox dontShowAgainCheckBox;
    public TextView switchOffText;
    public TextView okButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_notification_click_activity);
        Localizer loc = Localizer.getInstance();

        customizeButton = (Button) findViewById(R.id.customize_channel_btn);
        explanationText = (TextView) findViewById(R.id.explanation_text_textview);
        dontShowAgainCheckBox = (CheckBox)findViewById(R.id.dont_show_me_again_btn);
        switchOffText = (TextView) findViewById(R.id.to_switch_off_option_banner);
        bannerImage = (ImageView) findViewById(R.id.imageView);
        okButton = (TextView) findViewById(R.id.ok_textview);

        // The support action bar can be absent under some themes, so the up arrow is enabled only
        // when a bar exists; its press is handled by onSupportNavigateUp.
        final ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Each label is looked up through Localizer with a string key plus the matching resource
        // id, in the same pattern for every view text.
        setTitle(loc.getString("sdk_26_optional_banner", R.string.sdk_26_optional_banner));
        explanationText.setText(loc.getString("sdk_26_the_new_optional_banner", R.string.sdk_26_the_new_optional_banner));
        switchOffText.setText(loc.getString("sdk_26_to_switch_off_the_optional_banner", R.string.sdk_26_to_switch_off_the_optional_banner));
        customizeButton.setText(loc.getString("configure_action", R.string.configure_action));
        dontShowAgainCheckBox.setText(loc.getString("sdk_26_dont_show_me_again", R.string.sdk_26_dont_show_me_again));

        // The listener carries @TargetApi(26) because ACTION_CHANNEL_NOTIFICATION_SETTINGS and
        // EXTRA_CHANNEL_ID exist only from API 26; the result for request code 100 reaches
        // onActivityResult, which only delegates to super.
        customizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @TargetApi(26)
            public void onClick(View v) {

                final String channelId = "channel_4";
                Intent i = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                        .putExtra(Settings.EXTRA_APP_PACKAGE, AppHolder.getContext().getPackageName())
                        .putExtra(Settings.EXTRA_CHANNEL_ID, channelId);
                startActivityForResult(i, 100);
            }
        });

        okButton.setText(loc.getString("okay_action", R.string.okay_action));
        okButton.setBackgroundColor(Blue.getActionbarColor(this));

        bannerImage.setImageResource(R.drawable.bluemail_click_notification_image);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Nothing is recorded when the box is unticked; in both cases the screen then
                // closes and Accounts is launched.
                if (dontShowAgainCheckBox.isChecked()) {
                    Blue.setIsNotShowServiceClickScreen(true);

                    AppHelper.onServiceClickScreenDisabled();

                    NotificationManager notificationManager = (NotificationManager) AppHolder.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    // getActiveNotifications is available only from API 23, hence the Marshmallow
                    // check alongside the null guard on the system service.
                    if (notificationManager != null && SdkVersion.isMarshmallowOrLater()) {
                        StatusBarNotification statusBarNotificationFound = null;
                        StatusBarNotification[] statusBarNotifications = notificationManager.getActiveNotifications();


                        // The loop does not break, so if several active notifications carry id
                        // 900000 the last one listed is kept.
                        for (StatusBarNotification sbn : statusBarNotifications) {
                            if (sbn.getId() == 900000) {
                                statusBarNotificationFound = sbn;
                            }
                        }

                        if (statusBarNotificationFound != null) {

                            Notification notification = statusBarNotificationFound.getNotification();
                            Bundle extras = notification.extras;
                            // the unread count is read but not used
                            extras.getInt("UNREAD_MESSAGES", 0);
                        }

                    }

                    Analytics.reportServiceClickScreenDisabled();
                }

                // FLAG_ACTIVITY_CLEAR_TASK only takes effect together with FLAG_ACTIVITY_NEW_TASK;
                // together they wipe the current task so Accounts starts as its new root.
                finish();
                startActivity(new Intent(AppHolder.getContext(), Accounts.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));


            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Up navigation closes the screen without recording the checkbox or launching Accounts, unlike
     * the OK button.
     */
    @Override
    public boolean onSupportNavigateUp() {

        finish();
        return true;
    }
}
