/*
 * Shows a settings screen of entries that each open one swipe or action configuration, and passes
 * every tap to the host activity. onAttach takes the host as the SwipeReorderListener and onDetach
 * clears it, so the listener is set only while the fragment is attached. onViewCreated sets the
 * title and each entry's text and wires the entries to onClick, which picks the listener method by
 * view id. It greys out and unwires the notification-actions entry while full wear notifications
 * are on. It hides the extra container when ServerConfig.useDefaultServers is true.
 */
package unnamed;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belroria.blue.Blue;
import com.belroria.blue.R;

public class SwipeReorderFragment extends Fragment implements View.OnClickListener {

    /**
     * The host activity must implement this interface. Each method matches one clickable view id
     * handled in onClick.
     */
    public interface SwipeReorderListener {
        void onConfigureRightButton();
        void onConfigureLeftButton();
        void onConfigureMultiEditActions();
        void onConfigureEmailActions();
        void onConfigureNotificationActions();
        void onConfigureWearNotificationActions();
        void onConfigureEmailViewShortcutActions();
    }

    /**
     * The listener is non-null only between onAttach and onDetach.
     */
    public SwipeReorderListener listener;

    /**
     * Creates the fragment with no arguments, because it needs no input beyond its host activity.
     */
    public static SwipeReorderFragment newInstance() {
        return new SwipeReorderFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Checking here makes a host that lacks the interface fail at attach time, not on its
        // first click.
        if (activity instanceof SwipeReorderListener) {
            this.listener = (SwipeReorderListener) activity;
        } else {
            throw new ClassCastException(activity.toString() +
                    " must impalement SwipeMenuReorderFragment.SwipeMenuReorderListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_swipe_reorder, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        listener = null;
    }

    @Override
    public void onClick(View view) {
        // Every case checks the listener because onDetach clears it and a click can still arrive after
        // that.
        switch (view.getId()) {
            case R.id.swipe_reorder_configure_right_btn: {
                if (listener != null) {
                    listener.onConfigureRightButton();
                }
                break;
            }
            case R.id.swipe_reorder_configure_left_btn: {
                if (listener != null) {
                    listener.onConfigureLeftButton();
                }
                break;
            }
            case R.id.swipe_reorder_configure_multi_edit_actions: {
                if (listener != null) {
                    listener.onConfigureMultiEditActions();
                }
                break;
            }
            case R.id.swipe_reorder_configure_email_actions: {
                if (listener != null) {
                    listener.onConfigureEmailActions();
                }
                break;
            }
            // This case uses the container's id, not the inner text view's, because the click
            // listener is set on the container.
            case R.id.swipe_reorder_configure_notification_actions_container: {
                if (listener != null) {
                    listener.onConfigureNotificationActions();
                }
                break;
            }
            case R.id.swipe_reorder_configure_wear_notif_actions: {
                if (listener != null) {
                    listener.onConfigureWearNotificationActions();
                }
                break;
            }
            // This is the last case, so nothing follows it in the switch.
            case R.id.swipe_reorder_configure_email_view_shortcut_actions: {
                if (listener != null) {
                    listener.onConfigureEmailViewShortcutActions();
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // getActivity() is non-null here because onViewCreated runs only while the fragment is
        // attached.
        getActivity().setTitle(
                Localizer.getInstance().getString("settings_re_order_swipe", R.string.settings_re_order_swipe)
        );

        // Each id must exist in fragment_swipe_reorder. If one is missing, findViewById returns
        // null and the first setText or setOnClickListener call on it throws.
        TextView swipeToRight = (TextView) view.findViewById(R.id.swipe_reorder_configure_right_btn);
        TextView swipeToLeft  = (TextView) view.findViewById(R.id.swipe_reorder_configure_left_btn);
        TextView emailActions = (TextView) view.findViewById(R.id.swipe_reorder_configure_email_actions);
        TextView multiEditActions = (TextView) view.findViewById(R.id.swipe_reorder_configure_multi_edit_actions);
        TextView wearNotifActions = (TextView) view.findViewById(R.id.swipe_reorder_configure_wear_notif_actions);
        TextView emailViewShortcutActions = (TextView) view.findViewById(R.id.swipe_reorder_configure_email_view_shortcut_actions);
        View notificationActionsContainer = view.findViewById(R.id.swipe_reorder_configure_notification_actions_container);
        TextView notificationActions = (TextView) view.findViewById(R.id.swipe_reorder_configure_notification_actions);
        TextView notificationActionsSummary = (TextView) view.findViewById(R.id.swipe_reorder_configure_notification_actions_summary);

        View extraContainer = view.findViewById(R.id.swipe_reorder_extra_container);

        // Every label below comes from Localizer.getString, which takes a string key and a
        // resource id.
        Localizer l = Localizer.getInstance();

        final String actionRight = l.getString("settings_re_order_swipe_configure_left", R.string.settings_re_order_swipe_configure_left);
        swipeToRight.setText(actionRight);
        // Each entry's content description is set to the same text as its label, so accessibility
        // services read the visible wording.
        swipeToRight.setContentDescription(actionRight);

        final String actionLeft = l.getString("settings_re_order_swipe_configure_right", R.string.settings_re_order_swipe_configure_right);
        swipeToLeft.setText(actionLeft);
        swipeToLeft.setContentDescription(actionLeft);

        String emailTitle = l.getString("settings_re_order_swipe_configure_email_bottom_actions", R.string.settings_re_order_swipe_configure_email_bottom_actions);
        emailActions.setText(emailTitle);
        emailActions.setContentDescription(emailTitle);

        String multiEditTitle;
        multiEditTitle = l.getString("settings_re_order_swipe_configure_multi_edit_actions", R.string.settings_re_order_swipe_configure_multi_edit_actions);

        multiEditActions.setText(multiEditTitle);
        multiEditActions.setContentDescription(multiEditTitle);

        String notificationTitle;
        notificationTitle = l.getString("settings_re_order_swipe_configure_notification_actions", R.string.settings_re_order_swipe_configure_notification_actions);
        notificationActions.setText(notificationTitle);
        notificationActions.setContentDescription(notificationTitle);

        // Notification actions can't be configured while full wear notifications are on
        boolean isEnabled = true;
        // If notification actions are not supported, the summary is hidden. isEnabled stays true,
        // so the entry can still be clicked.
        if (Utils.supportsNotificationActions()) {
            notificationActionsSummary.setText(
                    l.getString("settings_re_order_swipe_configure_notification_actions_summary", R.string.settings_re_order_swipe_configure_notification_actions_summary));
            if (Blue.isWearFullNotifications()) {
                Resources.Theme theme = getActivity().getTheme();
                TypedValue tv = new TypedValue();
                // With resolveRefs set to true, the attribute is followed through any references,
                // so tv.data holds the final value that is used as a text color.
                theme.resolveAttribute(R.attr.text_disabled, tv, true);
                int color = tv.data;

                isEnabled = false;
                // The label and summary are both greyed out to match the click listener that is
                // removed below.
                notificationActions.setTextColor(color);
                notificationActionsSummary.setTextColor(color);
            }
        } else {
            notificationActionsSummary.setVisibility(View.GONE);
        }

        String wearNotifTitle = l.getString("settings_re_order_swipe_configure_wear_notif_actions", R.string.settings_re_order_swipe_configure_wear_notif_actions);
        wearNotifActions.setText(wearNotifTitle);
        wearNotifActions.setContentDescription(wearNotifTitle);

        String emailViewShortcutsTitle = l.getString("settings_re_order_swipe_configure_email_shortcut_actions",
                        R.string.settings_re_order_swipe_configure_email_shortcut_actions);
        emailViewShortcutActions.setText(emailViewShortcutsTitle);
        emailViewShortcutActions.setContentDescription(emailViewShortcutsTitle);

        // Every entry uses this fragment as its click listener, and onClick tells the entries
        // apart by view id.
        swipeToRight.setOnClickListener(this);
        swipeToLeft.setOnClickListener(this);
        emailActions.setOnClickListener(this);
        multiEditActions.setOnClickListener(this);
        // Passing null removes click handling, so onClick never sees the container id while full
        // wear notifications are on.
        notificationActionsContainer.setOnClickListener(isEnabled ? this : null);
        wearNotifActions.setOnClickListener(this);
        emailViewShortcutActions.setOnClickListener(this);

        // When default servers are in use the extra container is hidden. Otherwise it stays as
        // inflated.
        if (ServerConfig.useDefaultServers) {
            extraContainer.setVisibility(View.GONE);

        }
    }
}
