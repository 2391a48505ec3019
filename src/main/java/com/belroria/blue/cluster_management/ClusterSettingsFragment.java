/*
 * Preference screen for editing the notification settings of one cluster or one human contact,
 * identified by an address passed in the arguments. onCreate looks the entry up in ClusterManager,
 * creates a fresh one for a human contact that has none yet, and clones it. The inner callbacks
 * read and write only the clone, editedCluster, and saveCluster copies it back into storedCluster.
 * setupPreferences must run after the clone exists because it reads editedCluster. Nested
 * preference screens are tracked on screenStack, and handleBackPress decides whether the back key
 * shows a one-time promo dialog, opens system notification settings, pops a nested screen or lets
 * the screen close.
 */
package com.belroria.blue.cluster_management;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;
import com.belroria.blue.activity.BlueFragmentActivity;

import java.util.Map;
import java.util.Stack;

import unnamed.AppHelper;
import unnamed.BasePreferenceFragment;
import unnamed.Cluster;
import unnamed.ClusterManager;
import unnamed.NotificationHelper;
import unnamed.NotificationSettingsHelper;
import unnamed.Localizer;
import unnamed.Recipient;
import org.apache.commons.lang.StringUtils;

public class ClusterSettingsFragment extends BasePreferenceFragment {

    /**
     * The entry as ClusterManager holds it; editedCluster is its clone and takes every change
     * until saveCluster copies it back.
     */
    public Cluster storedCluster = null;
    public Cluster editedCluster = null;
    public boolean isHuman;
    public String address;
    public String displayName;
    /**
     * Parent screens pushed when a nested PreferenceScreen opens, so the back key can return to
     * them one level at a time.
     */
    public Stack<PreferenceScreen> screenStack = new Stack<>();
    /**
     * Set by saveCluster and exposed through isChangesSaved.
     */
    public boolean changesSaved = false;
    public NotificationSettingsHelper settingsHelper;
    public CheckBoxPreference muteClusterPref;
    public Preference muteClusterDisabledPref;
    /**
     * Makes handleBackPress open system notification settings at most once per fragment instance;
     * promoAccepted skips that redirect once the promo dialog's OK has already opened the same
     * settings.
     */
    public boolean redirected = false;
    public boolean promoAccepted = false;

    /**
     * Stores the arguments under the keys onCreate reads back; isHuman decides whether onCreate
     * may create a missing entry.
     */
    public static ClusterSettingsFragment newInstance(String dispName, String address, boolean isHuman) {
        Bundle args = new Bundle();
        args.putString("ARG_DISP_NAME", dispName);
        args.putString("ARG_ADDRESS", address);
        args.putBoolean("ARG_IS_HUMAN", isHuman);
        ClusterSettingsFragment fragment = new ClusterSettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean handleBackPress() {
        // True on systems with notification channels; there the helper is refreshed, and both the
        // promo and the redirect below are skipped.
        boolean newSettings = AppHelper.supportsNotificationChannels();
        if( newSettings && settingsHelper != null ) {
            settingsHelper.refresh();
        }
        boolean showNotificationDialog = false;
        // The flag is set before the dialog shows, so the dialog appears at most once even if the
        // user dismisses it without pressing OK.
        if( !Blue.isShowNotificationPromoAlertDialog() && !newSettings ) {
            Blue.setShowNotificationPromoAlertDialog(true);
            showNotificationDialog = true;
            Localizer localizer = Localizer.getInstance();
            new AlertDialog.Builder(getActivity())
                    .setTitle(localizer.getString("enable_vip_notifications", R.string.enable_vip_notifications))
                    .setMessage(localizer.getString("notification_dialog_promo_text", R.string.notification_dialog_promo_text))
                    .setPositiveButton(localizer.getString("okay_action", R.string.okay_action), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppHelper.openNotificationSettings((BlueFragmentActivity) getActivity());
                            promoAccepted = true;
                        }
                    })
                    .show();
        }
        // Saves Blue's state through a SharedPreferences editor off the main thread. Returning
        // true keeps the user on this screen behind the dialog.
        if( showNotificationDialog ) {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    SharedPreferences prefs = BluePreferences
                            .getPreferences(getActivity().getApplicationContext()).getSharedPreferences();
                    SharedPreferences.Editor editor = prefs.edit();
                    Blue.save(editor);
                    editor.apply();
                }
            });
            return true;
        }
        // muteEnabled is true when the helper reports muted, or otherwise when the mute_cluster
        // checkbox is checked; with no helper it stays false.
        boolean muteEnabled = false;
        if( settingsHelper != null ) {
            if( settingsHelper.isMuted() ) {
                muteEnabled = true;
            } else if( muteClusterPref != null && muteClusterPref.isChecked() ) {
                muteEnabled = true;
            }
        }
        // Example: without channels, with the promo already seen and the checkbox checked, the
        // first back press opens system notification settings and sets redirected, so the next
        // press falls through to the stack or closes the screen.
        if( !newSettings && !redirected && !promoAccepted && muteEnabled ) {
            redirected = true;
            AppHelper.openNotificationSettings((BlueFragmentActivity) getActivity());
            return true;
        } else if (screenStack != null && !screenStack.isEmpty()) {
            // Returns to the parent screen pushed by onPreferenceTreeClick and restores the
            // top-level title, chosen by isHuman.
            setPreferenceScreen(screenStack.pop());
            ((ClusterManagementActivity) getActivity()).setActionBarTitle(Localizer.getInstance()
                    .getString(isHuman ? "human_notif_management_title" : "cluster_management_title",
                            isHuman ? R.string.human_notif_management_title : R.string.cluster_management_title));
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public boolean isChangesSaved() {
        return changesSaved;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        address = args.getString("ARG_ADDRESS");
        isHuman = args.getBoolean("ARG_IS_HUMAN", false);
        ClusterManager clusterManager = ClusterManager.getInstance();
        // Human contacts and clusters are both looked up by their address.
        storedCluster = clusterManager.getCluster(address);
        String dispName = args.getString("ARG_DISP_NAME");
        // A human contact with no stored entry gets a new Cluster named after the display name,
        // with a Recipient for the address; saveCluster hands it to ClusterManager when its row id
        // is not positive.
        if (storedCluster == null && isHuman) {
            storedCluster = new Cluster();
            storedCluster.setName(dispName);
            Recipient recipient = new Recipient(address, dispName);
            storedCluster.setRecipient(recipient);
        }
        if (storedCluster != null) {
            editedCluster = storedCluster.clone();
        } else {
            // A cluster the manager no longer has leaves nothing to edit: the screen closes.
            getActivity().finish();
            return;
        }
        // The layout must be loaded before setupPreferences, which finds its preferences by key
        // and would get nulls otherwise.
        addPreferencesFromResource(R.xml.cluster_settings);
        setupPreferences();
        // The name falls back from the argument, to the cluster name, to the recipient's display
        // name.
        displayName = dispName != null ? dispName : editedCluster.getName();
        if (displayName == null) {
            displayName = editedCluster.getRecipient().getDisplayName();
        }
        Localizer localizer = Localizer.getInstance();
        Preference addrAndName = findPreference("address_and_name");
        // With no name, the address alone becomes the title; otherwise the name is the title and
        // the address is the summary.
        if (StringUtils.isEmpty(displayName)) {
            addrAndName.setTitle(localizer.getFormattedString("cluster_notification_email", R.string.cluster_notification_email, address));
        } else {
            addrAndName.setTitle(localizer.getFormattedString("cluster_notification_name", R.string.cluster_notification_name, displayName));
            addrAndName.setSummary(localizer.getFormattedString("cluster_notification_email", R.string.cluster_notification_email, address));
        }
        ((ClusterManagementActivity) getActivity()).setActionBarTitle(isHuman ?
                localizer.getString("human_notif_management_title", R.string.human_notif_management_title) :
                localizer.getString("cluster_management_title", R.string.cluster_management_title));
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // Opening a nested screen makes it the fragment's root, pushes the current screen for
        // handleBackPress to pop, and shows the nested screen's title in the action bar. Returning
        // true stops the default handling.
        if (preference instanceof PreferenceScreen) {
            PreferenceScreen nextScreen = (PreferenceScreen) preference;
            setPreferenceScreen(nextScreen);
            screenStack.add(preferenceScreen);
            ((ClusterManagementActivity) getActivity()).setActionBarTitle(nextScreen.getTitle().toString());
            return true;
        }
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Null when onCreate found no cluster and closed the screen before setupPreferences.
        if( AppHelper.supportsNotificationChannels() && settingsHelper != null ) {
            settingsHelper.refresh();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void refreshClusterState() {
        // Null-checked, so a call that comes before setupPreferences is ignored.
        if( settingsHelper != null ) {
            settingsHelper.refresh();
        }
    }

    public final void setupPreferences() {
        // The helper gets the whole screen and the callbacks below, which route its reads and
        // writes to editedCluster.
        settingsHelper = new NotificationSettingsHelper(getPreferenceScreen(), new ClusterSettingsCallbacks(), address);
        Localizer localizer = Localizer.getInstance();
        muteClusterPref = (CheckBoxPreference) findPreference("mute_cluster");
        if( muteClusterPref != null ) {
            muteClusterPref.setTitle(localizer.getString("contact_info_vip_notifications", R.string.contact_info_vip_notifications));
            // The checkbox shows the inverse of isDisabled, and a change calls setEnabled with the
            // new state, so checked means enabled.
            muteClusterPref.setChecked(!editedCluster.isDisabled());
            muteClusterPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean checked = (boolean) newValue;
                    editedCluster.setEnabled(checked);
                    // Returning true lets the checkbox keep its new checked state.
                    return true;
                }
            });
        }
        muteClusterDisabledPref = findPreference("mute_cluster_disabled");
        if( muteClusterDisabledPref != null ) {
            muteClusterDisabledPref.setTitle(localizer.getString("contact_info_vip_notifications_disabled", R.string.contact_info_vip_notifications_disabled));
            muteClusterDisabledPref.setSummary(localizer.getString("contact_cluster_info_vip_notifications_explanation_pref_summary",
                    R.string.contact_cluster_info_vip_notifications_explanation_pref_summary));
            // Shown only as an explanation that the user cannot toggle.
            muteClusterDisabledPref.setEnabled(false);
        }
        Preference customize = null;
        if( AppHelper.supportsNotificationChannels() ) {
            customize = findPreference("customize_notifications");
        } else {
            customize = findPreference("settings_account_new_mail_category");
        }
        // Only when both mute preferences exist does one get removed: the disabled explanation
        // when channels are supported, the checkbox otherwise. The customize entry is then made
        // dependent on whichever one stays. If either is missing, neither is removed and customize
        // gets no dependency.
        if( muteClusterPref != null && muteClusterDisabledPref != null ) {
            if( AppHelper.supportsNotificationChannels() ) {
                getPreferenceScreen().removePreference(muteClusterDisabledPref);
                customize.setDependency(muteClusterPref.getKey());
            } else {
                getPreferenceScreen().removePreference(muteClusterPref);
                customize.setDependency(muteClusterDisabledPref.getKey());
            }
        }
        // Without channels, the category shows a one-space title instead of the title from the
        // layout.
        if( !AppHelper.supportsNotificationChannels() ) {
            findPreference("settings_account_new_mail_category").setTitle(" ");
        }
    }

    /**
     * Bridge that NotificationSettingsHelper uses to read and change settings. Every getter and
     * setter goes to editedCluster, and all of them except isMuted assume it is not null.
     */
    public class ClusterSettingsCallbacks implements NotificationSettingsHelper.Callbacks {

        @Override
        public void onRemoteChanged(boolean empty) {
            // Not used here
        }

        @Override
        public boolean isAvailable() {
            return true;
        }

        @Override
        public boolean isCustomizable() {
            return true;
        }

        @Override
        public void setRingtoneIndex(int index) {
            editedCluster.setRingtoneIndex(index);
        }

        @Override
        public int getLedColor() {
            return editedCluster.getLed().getColor();
        }

        @Override
        public int getPriority() {
            return editedCluster.getPriority();
        }

        @Override
        public void setLightMode(int index) {
            editedCluster.setLightMode(Cluster.Mode.fromValue(index));
        }

        @Override
        public String getRingtone() {
            return editedCluster.getRingtone();
        }

        @Override
        public void setMuted(boolean muted) {
            editedCluster.setMuted(muted);
        }

        @Override
        public void setRingtone(String data) {
            editedCluster.setRingtone(data);
        }

        @Override
        public boolean isVibrateEnabled() {
            return editedCluster.isVibrateEnabled();
        }

        @Override
        public void setVibrateMode(int index) {
            editedCluster.setVibrateMode(Cluster.Mode.fromValue(index));
        }

        @Override
        public void setVolume(int index) {
            editedCluster.setVolume(index);
        }

        @Override
        public int getVolume() {
            return editedCluster.getVolume();
        }

        @Override
        public void setPriority(int index) {
            editedCluster.setPriority(index);
        }

        @Override
        public boolean isMuted() {
            if (editedCluster != null) {
                return editedCluster.isMuted();
            }
            return false;
        }

        @Override
        public int getSoundType() {
            return editedCluster.getSoundType();
        }

        @Override
        public int getVibrationLevel() {
            return editedCluster.getVibration().getLevel();
        }

        @Override
        public void saveCluster() {
            storedCluster.applyChanges(editedCluster);
            boolean muted = storedCluster.isMuted();
            storedCluster.setPersisted(muted);
            changesSaved = true;
            boolean isNew = storedCluster.getRowId() <= 0;
            NotificationHelper.applyNotificationSound(getActivity(),
                    editedCluster.getRecipient().getAddress(),
                    editedCluster.getSoundUri());
            if (isNew && isHuman) {
                ClusterManager.getInstance().update(editedCluster);
            }
        }

        @Override
        public void onMappingChanged(Map<String, String> oldMapping, Map<String, String> newMapping) {

        }
    }
}
