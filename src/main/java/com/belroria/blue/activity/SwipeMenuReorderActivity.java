/*
 * Lets the user choose and order the actions for several lists: left and right swipe, the email
 * bar, email shortcuts, multi-edit, notification and wear notification. The onConfigure methods
 * implement SwipeReorderFragment.SwipeReorderListener. Each one swaps an editor fragment onto the
 * back stack, passing candidates from buildActionsFor, the saved list, a second list and the
 * section, and records currentSection. The setters store chosen lists in Blue and set the changed
 * flag, which turns the result into RESULT_OK. onBackPressed keeps some editors open until enough
 * actions are chosen, and onStop saves Blue's settings on a background thread.
 */
package com.belroria.blue.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.belroria.blue.Blue;
import com.belroria.blue.Blue.SwipeMenuAction;
import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppHelper;
import unnamed.AppHolder;
import unnamed.Logger;
import unnamed.ServerConfig;
import unnamed.SwipeReorderFragment;
import unnamed.SwipeEditorFragment;
import unnamed.ThemeSettings;
import unnamed.Localizer;

public class SwipeMenuReorderActivity extends BlueActivity implements SwipeReorderFragment.SwipeReorderListener {

	public static final String TAG = SwipeMenuReorderActivity.class.getSimpleName();

	/**
	 * Key built from TAG, giving "SwipeMenuReorderActivity.goto"; its value must be a Section,
	 * read back with getSerializableExtra.
	 */
	public static final String EXTRA_GOTO_SECTION = TAG + ".goto";

	/**
	 * Configuration of the swipe reorder sections
	 */
	public List<SwipeMenuAction> leftSwipeActions;
	/**
	 * Each list is loaded from Blue in onCreate and later replaced, not edited in place, by its
	 * setter.
	 */
	public List<SwipeMenuAction> rightSwipeActions;
	public List<SwipeMenuAction> emailActions;
	public List<SwipeMenuAction> multiEditActions;
	public List<Blue.SwipeMenuAction> notificationActions;
	public List<Blue.SwipeMenuAction> wearNotifActions;
	public List<Blue.SwipeMenuAction> emailViewShortcutActions;

	/**
	 * Handed to the left and right editors and compared only in their setters to detect a change.
	 */
	public boolean allowLeftLongSwipe;
	public boolean allowRightLongSwipe;

	/**
	 * The current active section
	 */
	public Section currentSection;

	/**
	 * Currently active swipe editor fragment
	 */
	public SwipeEditorFragment editorFragment;

	/**
	 * False until a setter sees a real difference; once true it stays true for this instance, and
	 * so does RESULT_OK.
	 */
	public boolean changed;

	/**
	 * Tells which list an editor edits; enums are Serializable, so a value can travel in
	 * EXTRA_GOTO_SECTION.
	 */
	public enum Section {
		RIGHT_SWIPE,
		LEFT_SWIPE,
		EMAIL,
		MULTI_EDIT,
		WEAR_NOTIF,
		NOTIFICATION,
		EMAIL_SHORTCUT
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_swipe_reorder);

		Localizer localizer = Localizer.getInstance();

		String swipe = localizer.getString("settings_re_order_swipe", R.string.settings_re_order_swipe);
		AppHelper.setActionBarTitle(this, swipe);

		findViewById(R.id.activity_swipe_reorder_container)
				.setBackgroundColor(
						ThemeSettings.getInstance().backgroundColor
				);

		// Only on first creation; after re-creation the fragment manager restores the fragments
		// itself, and adding here would stack a second list.
		if (savedInstanceState == null) {
			try {
				FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

				SwipeReorderFragment fragment = SwipeReorderFragment.newInstance();
				fragmentTransaction.add(R.id.activity_swipe_reorder_container, fragment);
				fragmentTransaction.commit();
			} catch (Exception e) {
				// A failed add is logged and the activity carries on with whatever the container
				// holds.
				Logger.error(e);
			}
		}

		final ActionBar actionBar = getSupportActionBar();

		// Shows the Up arrow, whose taps arrive as android.R.id.home and go through onBackPressed.
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);

		// Load the already-saved configuration
		leftSwipeActions = Blue.getLeftSwipeActions();
		rightSwipeActions = Blue.getRightSwipeActions();
		emailActions = Blue.getEmailActions();
		multiEditActions = Blue.getMultiEditViewActions();
		notificationActions = Blue.getNotificationViewActions();
		wearNotifActions = Blue.getWearNotifActions();
		emailViewShortcutActions = Blue.getEmailViewShortcutActions();
		allowLeftLongSwipe = Blue.isAllowLeftLongSwipe();
		allowRightLongSwipe = Blue.isAllowRightLongSwipe();

		// Starts as cancelled; only markChanged switches the result, after the first real change.
		changed = false;
		setResult(Activity.RESULT_CANCELED);

		// Lets a caller open the multi-edit, email or shortcut editor directly. Any other section
		// leaves the reorder list showing. On re-creation the open editor is restored instead.
		if (savedInstanceState != null) {
			// Fields are not kept across re-creation, so the open editor is found by its tag and
			// its section is read back; the lists above come fresh from Blue, which the setters
			// already updated.
			editorFragment = (SwipeEditorFragment) getSupportFragmentManager().findFragmentByTag(SwipeEditorFragment.FRAGMENT_TAG);
			currentSection = editorFragment != null ? editorFragment.getSection() : null;
		} else if (getIntent().hasExtra(EXTRA_GOTO_SECTION)) {
			Section section = (Section) getIntent().getSerializableExtra(EXTRA_GOTO_SECTION);

			switch (section) {

				case MULTI_EDIT:
					onConfigureMultiEditActions();
					break;

				case EMAIL:
					onConfigureEmailActions();
					break;

				case EMAIL_SHORTCUT:
					onConfigureEmailViewShortcutActions();
					break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Set when the open editor has too few actions; the back press is then swallowed and only
		// a dialog appears.
		boolean needFix = false;

		// currentSection and editorFragment are always set together by the onConfigure methods and
		// cleared together when the editor is left, so editorFragment is non-null here.
		if (currentSection != null) {
			List<SwipeMenuAction> actions = editorFragment.getSelectedActions();

			// Multi-edit always needs 4 actions, and the email bar needs 4 when default servers
			// are used; for example, 3 email actions with default servers fails, since 3 < 4.
			if (currentSection.equals(Section.MULTI_EDIT) || (Section.EMAIL.equals(currentSection) && ServerConfig.useDefaultServers)) {
				final int MIN_ITEMS = 4;
				if (actions.size() < MIN_ITEMS) {
					needFix = true;
					Localizer localizer = Localizer.getInstance();
					// Not cancelable; OK only closes the dialog, and the editor stays open so the
					// user can add actions.
					new AlertDialog.Builder(this)
							.setTitle(localizer.getString("settings_re_order_swipe", R.string.settings_re_order_swipe))
							.setMessage(
									localizer.getFormattedString(
											"settings_re_order_email_view_selected_actions_popup_no_items_ver2",
											R.string.settings_re_order_email_view_selected_actions_popup_no_items_ver2,
											MIN_ITEMS
									)
							)
							.setPositiveButton(
									localizer.getString("okay_action", R.string.okay_action),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									}
							)
							.setCancelable(false)
							.create()
							.show();
				}
			} else if (Section.EMAIL.equals(currentSection)) {
				// The email bar without default servers needs only 3, so 3 actions pass here while
				// 2 show the dialog.
				final int MIN_ITEMS = 3;
				if (actions.size() < MIN_ITEMS) {
					needFix = true;
					Localizer localizer = Localizer.getInstance();
					new AlertDialog.Builder(this)
							.setTitle(localizer.getString("settings_re_order_swipe", R.string.settings_re_order_swipe))
							.setMessage(
									localizer.getFormattedString(
											"settings_re_order_email_view_selected_actions_popup_no_items_ver2",
											R.string.settings_re_order_email_view_selected_actions_popup_no_items_ver2,
											MIN_ITEMS
									)
							)
							.setPositiveButton(
									localizer.getString("okay_action", R.string.okay_action),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									}
							)
							.setCancelable(false)
							.create()
							.show();

				}
			}
		}

		// Pops the editor off the back stack, or leaves the activity if none is open, then clears
		// both editor fields so the next back press goes further.
		if (!needFix) {
			super.onBackPressed();
			currentSection = null;
			editorFragment = null;

			// Zero animation resources turn off the transition animation.
			overridePendingTransition(0, 0);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Up goes through onBackPressed, so the minimum-count checks apply to it as well.
			case android.R.id.home:
				onBackPressed();
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void setTitle(CharSequence title) {
		// Also copies the title onto the action bar; each onConfigure method relies on this to
		// relabel the screen.
		super.setTitle(title);
		AppHelper.setActionBarTitle(this, title.toString());
	}

	@Override
	public void onStop() {
		super.onStop();

        (AsyncTask.THREAD_POOL_EXECUTOR).execute(
                new Runnable() {
                    @Override
                    public void run() {
                        BluePreferences preferences = BluePreferences.getPreferences(AppHolder.getContext());
                        SharedPreferences.Editor editor = preferences.getSharedPreferences().edit();
                        Blue.save(editor);
                        // commit writes synchronously, which keeps the UI thread free only because
                        // this runs on the pool thread.
                        editor.commit();
                    }
                }
        );
	}

	@Override
	public void onConfigureLeftButton() {

		Localizer localizer = Localizer.getInstance();

		setTitle(
				localizer.getString(
						"settings_re_order_swipe_configure_right",
						R.string.settings_re_order_swipe_configure_right
				)
		);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		// Arguments are the candidates, the left list, the right list, the section and the left
		// long-swipe flag; onConfigureRightButton passes the two lists in the opposite order.
		editorFragment = SwipeEditorFragment.createInstance(
				buildActionsFor(Section.LEFT_SWIPE),
				leftSwipeActions,
				rightSwipeActions,
				Section.LEFT_SWIPE,
				allowLeftLongSwipe
		);

		ft.replace(
				R.id.activity_swipe_reorder_container,
				editorFragment,
				SwipeEditorFragment.FRAGMENT_TAG
		);
		// The back stack entry lets a back press return to the reorder list, and the tag lets
		// onCreate find the editor after re-creation.
		ft.addToBackStack(null);
		ft.commit();

		// Set along with editorFragment, which onBackPressed needs whenever currentSection is
		// non-null.
		currentSection = Section.LEFT_SWIPE;
	}

	@Override
	public void onConfigureRightButton() {

		Localizer localizer = Localizer.getInstance();

		setTitle(
				localizer.getString(
						"settings_re_order_swipe_configure_left",
						R.string.settings_re_order_swipe_configure_left
				)
		);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();


		editorFragment = SwipeEditorFragment.createInstance(
				buildActionsFor(Section.RIGHT_SWIPE),
				rightSwipeActions,
				leftSwipeActions,
				Section.RIGHT_SWIPE,
				allowRightLongSwipe
		);

		ft.replace(
				R.id.activity_swipe_reorder_container,
				editorFragment,
				SwipeEditorFragment.FRAGMENT_TAG
		);
		ft.addToBackStack(null);
		ft.commit();

		currentSection = Section.RIGHT_SWIPE;
	}

	@Override
	public void onConfigureEmailActions() {

		Localizer localizer = Localizer.getInstance();

		setTitle(
				localizer.getString(
						"settings_re_order_swipe_configure_email_bottom_actions",
						R.string.settings_re_order_swipe_configure_email_bottom_actions
				)
		);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		// For the email bar the second list handed to the editor holds only MORE.
		final List<Blue.SwipeMenuAction> defaultTopActions = new ArrayList<>();
		{
			// Add the more option
			defaultTopActions.add(Blue.SwipeMenuAction.MORE);
		}

		editorFragment = SwipeEditorFragment.createInstance(
				buildActionsFor(Section.EMAIL),
				emailActions,
				defaultTopActions,
				Section.EMAIL,
				false
		);

		ft.replace(
				R.id.activity_swipe_reorder_container,
				editorFragment,
				SwipeEditorFragment.FRAGMENT_TAG
		);
		ft.addToBackStack(null);
		ft.commit();

		currentSection = Section.EMAIL;
	}

	@Override
	public void onConfigureEmailViewShortcutActions() {
		Localizer localizer = Localizer.getInstance();
		setTitle(
		        localizer.getString(
		                "settings_re_order_swipe_configure_email_shortcut_actions",
                        R.string.settings_re_order_swipe_configure_email_shortcut_actions
                )
        );

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        final List<Blue.SwipeMenuAction> defaultTopActions = new ArrayList<>();
        {
            // Add the more option
            defaultTopActions.add(Blue.SwipeMenuAction.MORE);
        }

        // Same setup as the email bar, but with EMAIL_SHORTCUT, whose candidates never include
        // NEXT_PREV.
        editorFragment = SwipeEditorFragment.createInstance(
                buildActionsFor(Section.EMAIL_SHORTCUT),
                emailViewShortcutActions,
                defaultTopActions,
                Section.EMAIL_SHORTCUT,
                false
        );

        ft.replace(
                R.id.activity_swipe_reorder_container,
                editorFragment,
                SwipeEditorFragment.FRAGMENT_TAG
        );
        ft.addToBackStack(null);
        ft.commit();

        currentSection = Section.EMAIL_SHORTCUT;
	}

	@Override
	public void onConfigureMultiEditActions() {

		Localizer localizer = Localizer.getInstance();

		setTitle(
				localizer.getString(
						"settings_re_order_swipe_configure_multi_edit_actions",
						R.string.settings_re_order_swipe_configure_multi_edit_actions
				)
		);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		final List<Blue.SwipeMenuAction> defaultTopActions = new ArrayList<>();
		{
			// Add the more option
			defaultTopActions.add(Blue.SwipeMenuAction.MORE);
		}

		editorFragment = SwipeEditorFragment.createInstance(
				buildActionsFor(Section.MULTI_EDIT),
				multiEditActions,
				defaultTopActions,
				Section.MULTI_EDIT,
				false
		);

		ft.replace(
				R.id.activity_swipe_reorder_container,
				editorFragment,
				SwipeEditorFragment.FRAGMENT_TAG
		);
		ft.addToBackStack(null);
		ft.commit();

		currentSection = Section.MULTI_EDIT;
	}

	@Override
	public void onConfigureNotificationActions() {

		Localizer localizer = Localizer.getInstance();

		setTitle(
				localizer.getString(
						"settings_re_order_swipe_configure_notification_actions",
						R.string.settings_re_order_swipe_configure_notification_actions
				)
		);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		// The notification editor gets four fixed actions as its second list.
		final List<Blue.SwipeMenuAction> defaultTopActions = new ArrayList<>();
		{
			// Add the more option
			defaultTopActions.add(Blue.SwipeMenuAction.MORE);
			defaultTopActions.add(Blue.SwipeMenuAction.PRINT);
			defaultTopActions.add(Blue.SwipeMenuAction.SHOW_ORIGINAL);
			defaultTopActions.add(Blue.SwipeMenuAction.MARK_ALL);
		}

		editorFragment = SwipeEditorFragment.createInstance(
				buildActionsFor(Section.NOTIFICATION),
				notificationActions,
				defaultTopActions,
				Section.NOTIFICATION,
				false
		);

		ft.replace(
				R.id.activity_swipe_reorder_container,
				editorFragment,
				SwipeEditorFragment.FRAGMENT_TAG
		);
		ft.addToBackStack(null);
		ft.commit();

		currentSection = Section.NOTIFICATION;
	}

	@Override
	public void onConfigureWearNotificationActions() {

		Localizer localizer = Localizer.getInstance();

		setTitle(localizer.getString("settings_re_order_swipe_configure_wear_notif_actions", R.string.settings_re_order_swipe_configure_wear_notif_actions));

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		// The wear editor gets seven fixed actions as its second list, six of them in this block
		// after MORE.
		final List<Blue.SwipeMenuAction> defaultTopActions = new ArrayList<>();
		{
			// Add the more option
			defaultTopActions.add(Blue.SwipeMenuAction.MORE);

			//Add all the hard-coded actions
			defaultTopActions.add(Blue.SwipeMenuAction.LATER_OPTIONS);
			defaultTopActions.add(Blue.SwipeMenuAction.MOVE);
			defaultTopActions.add(Blue.SwipeMenuAction.SPAM);
			defaultTopActions.add(Blue.SwipeMenuAction.PRINT);
			defaultTopActions.add(Blue.SwipeMenuAction.SHOW_ORIGINAL);
			defaultTopActions.add(Blue.SwipeMenuAction.MARK_ALL);
		}

		editorFragment = SwipeEditorFragment.createInstance(
				buildActionsFor(Section.WEAR_NOTIF),
				wearNotifActions,
				defaultTopActions,
				Section.WEAR_NOTIF,
				false
		);

		ft.replace(
				R.id.activity_swipe_reorder_container,
				editorFragment, SwipeEditorFragment.FRAGMENT_TAG
		);

		ft.addToBackStack(null);
		ft.commit();

		currentSection = Section.WEAR_NOTIF;
	}

	/**
	 * While nothing has changed yet, compares the new list with the current one by length and then
	 * position by position. For example, [DELETE, DONE] to [DONE, DELETE] differs at index 0 and
	 * marks a change, while the same order leaves changed as it was. The list is stored by
	 * reference and passed to Blue either way.
	 */
	public void setLeftSwipeActions(List<SwipeMenuAction> actions) {

		if (!changed) {
			if (actions.size() == leftSwipeActions.size()) {
				for (int i = 0; i < leftSwipeActions.size(); ++i) {

					if (!leftSwipeActions.get(i).equals(actions.get(i))) {
						markChanged();
						break;
					}
				}
			} else {
				markChanged();
			}
		}

		leftSwipeActions = actions;
		Blue.setLeftSwipeActions(actions);
	}

	/**
	 * Same comparison as setLeftSwipeActions, made against rightSwipeActions.
	 */
	public void setRightSwipeActions(List<SwipeMenuAction> actions) {

		if (!changed) {
			if (actions.size() == rightSwipeActions.size()) {
				for (int i = 0; i < rightSwipeActions.size(); ++i) {

					if (!rightSwipeActions.get(i).equals(actions.get(i))) {
						markChanged();
						break;
					}
				}
			} else {
				markChanged();
			}
		}

		rightSwipeActions = actions;
		Blue.setRightSwipeActions(actions);
	}

	/**
	 * Same comparison against emailActions; any length difference counts as a change without
	 * looking at elements.
	 */
	public void setEmailActions(List<SwipeMenuAction> actions) {

		if (!changed) {
			if (actions.size() == emailActions.size()) {
				for (int i = 0; i < emailActions.size(); ++i) {

					if (!emailActions.get(i).equals(actions.get(i))) {
						markChanged();
						break;
					}
				}
			} else {
				markChanged();
			}
		}

		emailActions = actions;
		Blue.setEmailActions(actions);
	}

	/**
	 * Same comparison against multiEditActions.
	 */
	public void setMultiEditViewActions(List<SwipeMenuAction> actions) {

		if (!changed) {
			if (actions.size() == multiEditActions.size()) {
				for (int i = 0; i < multiEditActions.size(); ++i) {

					if (!multiEditActions.get(i).equals(actions.get(i))) {
						markChanged();
						break;
					}
				}
			} else {
				markChanged();
			}
		}

		multiEditActions = actions;
		Blue.setMultiEditViewActions(actions);
	}

	/**
	 * Same comparison against notificationActions.
	 */
	public void setNotificationViewActions(List<Blue.SwipeMenuAction> actions) {

		if (!changed) {
			if (actions.size() == notificationActions.size()) {
				for (int i = 0; i < notificationActions.size(); ++i) {

					if (!notificationActions.get(i).equals(actions.get(i))) {
						markChanged();
						break;
					}
				}
			} else {
				markChanged();
			}
		}

		notificationActions = actions;
		Blue.setNotificationViewActions(actions);
	}

	/**
	 * Same comparison against wearNotifActions.
	 */
	public void setWearNotifActions(List<Blue.SwipeMenuAction> actions) {

		if (!changed) {
			if (actions.size() == wearNotifActions.size()) {
				for (int i = 0; i < wearNotifActions.size(); ++i) {

					if (!wearNotifActions.get(i).equals(actions.get(i))) {
						markChanged();
						break;
					}
				}
			} else {
				markChanged();
			}
		}

		wearNotifActions = actions;
		Blue.setWearNotifActions(actions);
	}

	/**
	 * Same comparison against emailViewShortcutActions.
	 */
	public void setEmailViewShortcutActions(List<Blue.SwipeMenuAction> actions) {

        if (!changed) {
            if (actions.size() == emailViewShortcutActions.size()) {
                for (int i = 0; i < emailViewShortcutActions.size(); ++i) {

                    if (!emailViewShortcutActions.get(i).equals(actions.get(i))) {
                        markChanged();
                        break;
                    }
                }
            } else {
                markChanged();
            }
        }

        emailViewShortcutActions = actions;
        Blue.setEmailViewShortcutActions(actions);
    }

	/**
	 * Only a flip of the current value marks a change; setting the same value still writes it to
	 * Blue.
	 */
	public void setAllowLeftLongSwipe(boolean allowLeftLongSwipe) {

		if (!changed) {
			if (this.allowLeftLongSwipe != allowLeftLongSwipe) {
				markChanged();
			}
		}

		this.allowLeftLongSwipe = allowLeftLongSwipe;
		Blue.setAllowLeftLongSwipe(allowLeftLongSwipe);
	}

	/**
	 * Same rule as setAllowLeftLongSwipe, for the right side.
	 */
	public void setAllowRightLongSwipe(boolean allowRightLongSwipe) {

		if (!changed) {
			if (this.allowRightLongSwipe != allowRightLongSwipe) {
				markChanged();
			}
		}

		this.allowRightLongSwipe = allowRightLongSwipe;
		Blue.setAllowRightLongSwipe(allowRightLongSwipe);
	}

	/**
	 * Nothing resets changed or the result, so RESULT_OK holds for the rest of this activity.
	 */
	public final void markChanged() {
		changed = true;
		setResult(Activity.RESULT_OK);
	}

	/**
	 * Returns a new list of candidate actions for one section's editor.
	 */
	public final List<SwipeMenuAction> buildActionsFor(Section section) {

		List<SwipeMenuAction> allOptions = new ArrayList<>();

		// Multi-edit gets a fixed list of eight in this order, and none of the filters below apply
		// to it.
		if (section.equals(Section.MULTI_EDIT)) {
			allOptions.add(SwipeMenuAction.DELETE);
			allOptions.add(SwipeMenuAction.ARCHIVE);
			allOptions.add(SwipeMenuAction.READ);
			allOptions.add(SwipeMenuAction.STAR);
			allOptions.add(SwipeMenuAction.MOVE);
			allOptions.add(SwipeMenuAction.MARK_ALL);
			allOptions.add(SwipeMenuAction.DONE);
			allOptions.add(SwipeMenuAction.SPAM);
		} else {
			// The shortcut list follows the email rules, except in the NEXT_PREV check, which uses
			// the real section.
			final Section localSection = (section == Section.EMAIL_SHORTCUT) ? Section.EMAIL : section;

			// Walks the enum in declaration order. Each check below may skip the option, and
			// survivors are appended in order. For LEFT_SWIPE, MORE and CONFIGURE survive, while
			// PRINT, SHOW_ORIGINAL, NEXT_PREV and MARK_ALL are dropped.
			for (SwipeMenuAction opt : SwipeMenuAction.values()) {

				if (localSection.equals(Section.EMAIL) && opt.equals(SwipeMenuAction.MORE)) {
					//we do not allow "more" options to be added to our  email options
					continue;
				}

                // PRINT is kept only for email or shortcut lists, and only when
                // AppHelper.isPrintSupported returns true.
                if (
                        opt.equals(SwipeMenuAction.PRINT) &&
                        (!localSection.equals(Section.EMAIL) || !AppHelper.isPrintSupported())
                ) {
                    continue;
                }

				//we do not allow "show_original"/"next-prev" options if it is not "EMAIL" section
                if (
                        !localSection.equals(Section.EMAIL) &&
                        (opt.equals(SwipeMenuAction.SHOW_ORIGINAL) || opt.equals(SwipeMenuAction.NEXT_PREV))
                ) {
                    continue;
                }

				//we do not allow "MARK_ALL" options if it is not "multi-edit" section
                if (
                        !localSection.equals(Section.MULTI_EDIT) && opt.equals(SwipeMenuAction.MARK_ALL)
                ) {
                    continue;
                }

				//CONFIGURE action is only allowed on the swipe configuration lists
                if (
                        !(localSection.equals(Section.LEFT_SWIPE) || localSection.equals(Section.RIGHT_SWIPE)) &&
                        opt.equals(SwipeMenuAction.CONFIGURE)
                ) {
                    continue;
                }

				// -1 means append at the end; only NEXT_PREV changes it.
				int insert = -1;

				//"next-prev" goes first, and is left out for default servers and the shortcut list
				if (opt.equals(SwipeMenuAction.NEXT_PREV)) {
					// Only email or shortcut lists get this far with NEXT_PREV, so only the email
					// bar without default servers shows it.
					if (ServerConfig.useDefaultServers || section == Section.EMAIL_SHORTCUT) {
						continue;
					}
					insert = 0;
				}

				if (insert > -1) {
					// Inserting at 0 shifts what is already there: [A, B] becomes [NEXT_PREV, A,
					// B].
					allOptions.add(insert, opt);
				} else {
					allOptions.add(opt);
				}
			}
		}

		return allOptions;
	}

	/**
	 * Builds a new list each call; default servers get four actions with LATER_OPTIONS first, and
	 * otherwise three with DELETE first.
	 */
	public static List<SwipeMenuAction> getDefaultRightSwipeActions() {

		final List<SwipeMenuAction> defaultActions = new ArrayList<>();

		if (ServerConfig.useDefaultServers) {
			defaultActions.add(SwipeMenuAction.LATER_OPTIONS);
			defaultActions.add(SwipeMenuAction.DONE);
			defaultActions.add(SwipeMenuAction.DELETE);
			defaultActions.add(SwipeMenuAction.REPLY_ALL);
		} else {
			defaultActions.add(SwipeMenuAction.DELETE);
			defaultActions.add(SwipeMenuAction.DONE);
			defaultActions.add(SwipeMenuAction.LATER_OPTIONS);
		}

		return defaultActions;
	}

	/**
	 * Each of these defaults is a new ArrayList per call, so a caller may change it without
	 * touching other callers.
	 */
	public static List<SwipeMenuAction> getDefaultQuickReplyActions() {
		final List<SwipeMenuAction> defaultActions = new ArrayList<>();

		{
			defaultActions.add(SwipeMenuAction.QUICK_REPLY);
			defaultActions.add(SwipeMenuAction.READ);
			defaultActions.add(SwipeMenuAction.DELETE);
		}

		return defaultActions;
	}

	/**
	 * Three actions with READ first.
	 */
	public static List<SwipeMenuAction> getDefaultArchiveActions() {
		final List<SwipeMenuAction> defaultActions = new ArrayList<>();

		{
			defaultActions.add(SwipeMenuAction.READ);
			defaultActions.add(SwipeMenuAction.ARCHIVE);
			defaultActions.add(SwipeMenuAction.DELETE);
		}

		return defaultActions;
	}

	/**
	 * Three actions with REPLY first.
	 */
	public static List<SwipeMenuAction> getDefaultReplyActions() {
		final List<SwipeMenuAction> defaultActions = new ArrayList<>();

		{
			defaultActions.add(SwipeMenuAction.REPLY);
			defaultActions.add(SwipeMenuAction.READ);
			defaultActions.add(SwipeMenuAction.DELETE);
		}

		return defaultActions;
	}

	/**
	 * Four actions with MOVE first.
	 */
	public static List<SwipeMenuAction> getDefaultMultiEditActions() {

		final List<SwipeMenuAction> defaultActions = new ArrayList<>();

		{
			defaultActions.add(SwipeMenuAction.MOVE);
			defaultActions.add(SwipeMenuAction.ARCHIVE);
			defaultActions.add(SwipeMenuAction.DELETE);
			defaultActions.add(SwipeMenuAction.READ);
		}

		return defaultActions;
	}

	/**
	 * Three actions ending with MORE.
	 */
	public static List<SwipeMenuAction> getDefaultQuickActions() {

		final List<SwipeMenuAction> defaultActions = new ArrayList<>();

		{
			defaultActions.add(SwipeMenuAction.LATER_OPTIONS);
			defaultActions.add(SwipeMenuAction.DONE);
			defaultActions.add(SwipeMenuAction.MORE);
		}

		return defaultActions;
	}

	/**
	 * A new mutable empty list each call, so adding to it is allowed.
	 */
	public static List<SwipeMenuAction> getEmptyActionList() {

		return new ArrayList<SwipeMenuAction>();
	}
}
