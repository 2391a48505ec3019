/*
 * Builds the argument bundles for four screens: contact info, the contacts list, group management
 * and the user's own profile. Each method gathers localized strings, drawable ids and Blue's
 * colors and hands them, with callback objects, to the screen's factory. The callbacks let those
 * screens reach back into the app: they look up accounts through BluePreferences, start
 * activities, log analytics and load contacts or groups from ContactsRepository. myProfileScreen
 * also replaces the static MyProfileScreen.accountsProvider, so the provider in use is always the
 * one from the latest call.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;
import com.belroria.blue.activity.MessageCompose;
import com.belroria.blue.activity.MessageList;
import com.belroria.blue.activity.PeopleMessageList;
import com.belroria.blue.infra.InfraUtils;

import java.util.ArrayList;
import java.util.List;

public class ScreenFactory {
    public static Bundle contactInfoScreen(Context context, String account, String name, String mail, ContactItem group) {
        ScreenSetup.prepare("", "", false, context);
        // The six drawable ids are positional, so their order must match the ContactInfoIcons
        // constructor.
        ContactInfoIcons icons = new ContactInfoIcons(R.drawable.next_message, R.drawable.switch_on, R.drawable.switch_off, R.drawable.ic_contact_info_call, R.drawable.fab_group_edit,
                R.drawable.fab_group_photo_camera);
        Localizer localizer = Localizer.getInstance();
        ContactInfoStrings strings = new ContactInfoStrings(localizer.getString("contact_info_contact_display_name", R.string.contact_info_contact_display_name),
                localizer.getString("contact_info_add_to_phonebook", R.string.contact_info_add_to_phonebook),
                localizer.getString("contact_info_send_mail_to", R.string.contact_info_send_mail_to),
                localizer.getString("contact_info_display_in_auto_complete", R.string.contact_info_display_in_auto_complete),
                localizer.getString("contact_info_mute", R.string.contact_info_mute),
                localizer.getString("contact_info_view_conversations_with", R.string.contact_info_view_conversations_with),
                localizer.getString("contact_info_call", R.string.contact_info_call),
                localizer.getString("contact_info_suggest_a_display_name", R.string.contact_info_suggest_a_display_name),
                localizer.getString("contact_info_suggest_an_avatar", R.string.contact_info_suggest_an_avatar),
                localizer.getString("cluster_edit_logo_browse_local", R.string.cluster_edit_logo_browse_local),
                localizer.getString("cluster_edit_logo_browse_web", R.string.cluster_edit_logo_browse_web),
                localizer.getString("cluster_edit_logo_capture_image", R.string.cluster_edit_logo_capture_image),
                localizer.getString("sms_verify_wait_dialog", R.string.sms_verify_wait_dialog),
                localizer.getString("cancel", R.string.cancel),
                localizer.getString("save_attachment", R.string.save_attachment),
                localizer.getString("contact_info_failed_to_upload_avatar", R.string.contact_info_failed_to_upload_avatar),
                localizer.getString("delete_action", R.string.delete_action),
                localizer.getString("restore_delete_action", R.string.restore_delete_action)
        );

        // openContact views the device contact when ContactsClickManager finds the email, by
        // appending the contact id to the Contacts content URI; id 42 gives that URI plus "/42".
        // Otherwise it asks the manager to add a new contact. An exception on either path is only
        // logged.
        ContactInfoCallbacks action = new ContactInfoCallbacks() {
            @Override
            public void openContact(Activity activity, ContactItem member) {
                final ContactsClickManager contactsClickManager = ContactsClickManager.getInstance(activity);
                final ContactsClickManager.ContactInfo contactInfo = contactsClickManager.findContact(member.getEmail());
                Long id = contactInfo != null ? contactInfo.id : null;
                try {
                    if (contactInfo != null) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(id));
                        intent.setData(uri);
                        activity.startActivity(intent);

                    } else {
                        // A null display name becomes "" so the Recipient always gets a non-null
                        // name.
                        String name = TextUtils.isEmpty(member.getDisplayName()) ? "" : member.getDisplayName();
                        contactsClickManager.addContact(new Recipient(member.getEmail(), name));
                    }
                } catch (Exception e) {
                    Logger.error("ContactsClickManagerImpl", "Couldn't create/open contact", e);
                }

            }

            @Override
            public void showConversations(Activity activity, ContactItem groupMember) {
                // A null member does nothing. The next line casts to Contact, so any other
                // ContactItem implementation throws ClassCastException.
                if (groupMember == null) return;
                Contact group = (Contact) groupMember;
                // Nothing is started when the member's account uuid does not resolve to an
                // account.
                Account account = BluePreferences.getPreferences(AppHolder.getContext()).getAccount(groupMember.getAccountUuid());
                if (account != null) {
                    // The search covers the account's inbox folder for this member's id. The
                    // extras carry the encoded recipient, id, display name and group flag for
                    // PeopleMessageList.
                    Intent intent = MessageList.createSearchIntent(activity, SearchFactory
                                    .createContactSearch(account, new Long[]{groupMember.getId()}, account.getInboxFolderName(), groupMember.getDisplayName(),
                                            true)
                                    .build(),
                            false, true,
                            false, false, PeopleMessageList.class);
                    intent.putExtra("extra_address", Recipients
                            .encode(new Recipient[]{new Recipient(groupMember.getEmail(), groupMember.getDisplayName())}));
                    intent.putExtra("extra_contact_id", groupMember.getId());
                    intent.putExtra("extra_display_name", groupMember.getDisplayName());
                    intent.putExtra("extra_is_group", group.isGroup());
                    activity.startActivity(intent);
                }
            }

            @Override
            public void composeMail(Activity activity, ContactItem groupMember) {
                Contact group = (Contact) groupMember;
                // Here the account is looked up with the activity as context, and the result is
                // passed on to logging and compose as it is.
                Account account = BluePreferences.getPreferences(activity).getAccount(group.getAccountUuid());
                Analytics.logCompose("profile_screen", account);
                MessageCompose.composeTo(activity, account, groupMember.getEmail());

            }

            // Returns the first phone number of the contact found by email. Any exception, such as
            // no matching contact or an empty number list, is swallowed and yields null.
            @Override
            public String getPhoneNumber(Activity activity, ContactItem groupMember) {
                try {
                    final ContactsClickManager contactsClickManager = ContactsClickManager.getInstance(activity);
                    return contactsClickManager.findContact(groupMember.getEmail()).phoneNumbers.get(0);
                } catch (Exception e) {
                }
                return null;
            }

        };
        // create builds the screen, but only its arguments bundle is returned to the caller.
        return ContactInfoScreen.create(account, name, mail, group, icons, Blue.getUMColors(context), strings, Blue.getIntegrationDeviceInfo(),
                Blue.isShowPeopleScreen, "gcs-production", action).getArguments();
    }

    public static Bundle contactsScreen(Activity activity) {


        ContactsCallbacks contactsScreenCallbacks = new ContactsCallbacks() {
            @Override
            public void onContactClick(ContactItem contact, Activity a) {

                Contact c = (Contact) contact;

                String accountUuid = c.getAccountUuid();
                String key;

                final Account selectedAccount;
                // When the uuid is null, the && skips the account lookup, and an unknown uuid also
                // falls through to "na". The resulting key feeds both the analytics event and
                // navigation.
                if (accountUuid != null
                        && (selectedAccount = BluePreferences.getPreferences(a).getAccount(accountUuid)) != null) {
                    key = selectedAccount.getEmail();
                } else {
                    key = "na";
                }

                Analytics.logContactClick(key, c.getEmail(), "Names and Avatars-Contacts screen");
                ContactNavigator.openContact(a, accountUuid, key, contact);
            }

            @Override
            public List<ContactItem> loadContacts(Context ctx, boolean isNeedToRefresh) {
                List<Contact> contacts = ContactsRepository.getContacts(ctx, true);
                List<ContactItem> result = new ArrayList<ContactItem>();
                for (Contact c : contacts) {
                    if (c.isDisplayable() && !c.isHidden()) {
                        result.add(c);
                    }
                }

                return result;
            }
        };
        return ContactsScreen.createArguments(Blue.getUMColors(activity), R.drawable.next_message, contactsScreenCallbacks, Blue.isShowDeletedContacts());
    }

    public static Bundle groupManagementScreen(Activity activity) {
        Localizer localizer = Localizer.getInstance();

        // The create hint is a format string filled with two other localized labels, the
        // create-group action and the suggested-groups header.
        String noResultsForCreateHint = localizer.getFormattedString("group_management_no_groups_create_hint",
                R.string.group_management_no_groups_create_hint,
                Localizer.getInstance().getString("create_group_create", R.string.create_group_create),
                Localizer.getInstance().getString("group_management_suggested_groups_header", R.string.group_management_suggested_groups_header));
        return GroupManagementScreen.createArguments(Blue.getUMColors(activity), "Newly Added!", Localizer.getInstance().getString("group_management_suggest_a_name", R.string.group_management_suggest_a_name),
                Localizer.getInstance().getString("group_management_suggested_groups_header", R.string.group_management_suggested_groups_header),
                Localizer.getInstance().getString("group_management_groups_header", R.string.group_management_groups_header),
                R.drawable.next_message, R.drawable.group_avatar, new GroupManagementCallbacks() {
                    @Override
                    public List<GroupItem> loadGroups(Context ctx) {
                        List<GroupItem> groups = new ArrayList<GroupItem>();
                        // Copying one by one is needed because a List<Contact> cannot be returned
                        // as a List<GroupItem>; Java generics are invariant.
                        for (Contact c : ContactsRepository.getGroups(ctx, null)) {
                            groups.add(c);
                        }

                        return groups;
                    }

                    @Override
                    public void onGroupClick(GroupItem group, Activity a) {
                        Account selectedAccount = BluePreferences.getPreferences(a).getAccount(group.getAccountUuid());
                        // A group whose account uuid does not resolve is ignored. The last
                        // argument is the negation of the groups feature flag.
                        if (selectedAccount != null) {
                            ContactNavigator.openGroup(a, selectedAccount, group, !Blue.isGroupsFeatureEnabled());
                        }
                    }
                }, !Blue.isShowPeopleScreen,
                Localizer.getInstance().getString("group_management_no_groups", R.string.group_management_no_groups),
                Localizer.getInstance().getString("group_management_no_suggested_groups_create_hint",
                        R.string .group_management_no_suggested_groups_create_hint),
                noResultsForCreateHint,
                localizer.getString("group_management_filter_no_results", R.string.group_management_filter_no_results),
                localizer.getString("group_management_created_description", R.string.group_management_created_description),
                localizer.getString("group_management_suggested_description", R.string.group_management_suggested_description)

        );
    }

    public static Bundle myProfileScreen(Activity activity) {
        ScreenSetup.prepare("", "", false, activity);
        ProfileAccountsProvider accounts = new ProfileAccountsProvider() {
            @Override
            public ArrayList<ProfileAccount> getAccounts(Context context) {
                // The account list is read through AppHolder's context, not the context passed in.
                List<Account> accounts = BluePreferences.getPreferences(AppHolder.getContext()).getAccounts();
                ArrayList<ProfileAccount> accountItems = new ArrayList<>(accounts.size());
                for (Account account : accounts) {
                    // && binds tighter than ||, so an account is kept either when it is the only
                    // one, or when it is neither the unified account nor "favorite". For example,
                    // the list [unified, favorite, x] keeps only x, while a single unified account
                    // is kept.
                    if (accounts.size() == 1 || !(account.getUuid().equals(InfraUtils.getUnifiedAccount().getUuid())) && !(account.getUuid().equals("favorite"))) {
                        accountItems.add(new ProfileAccount(account.getUuid(), account.getEmail(), account.getName(), account.getEmail(), account.getAvatarUrl(), true));
                    }
                }
                return accountItems;
            }

            @Override
            public String getAccountId(ProfileAccount item) {
                return item.getId();
            }

            @Override
            public void onAccountsLoaded(MyProfileScreen fragment, List<ProfileAccount> accounts) {
            }

            @Override
            public boolean showConfirmation(Activity activity, Runnable okButtonPressedCallback,
                                  Runnable cancelButtonPressedCallback) {
                return false;
            }

            @Override
            public void uploadAvatar(String tag, String accountGuid, Bitmap bitmap, String uri, AvatarUploadCallback failureCallback, int layoutId) {

            }
        };
        // This is a static field, so the provider is shared by every MyProfileScreen until the
        // next call replaces it.
        MyProfileScreen.accountsProvider = accounts;

        Localizer localizer = Localizer.getInstance();
        String positiveButtonLabel = localizer.getString("yes_action", R.string.yes_action);
        String negativeButtonLabel = localizer.getString("no_action", R.string.no_action);
        String neutralButtonLabel = localizer.getString("cancel_action", R.string.cancel_action);
        String saveDialogTitle = localizer.getString("my_profile_save_changes_title", R.string.my_profile_save_changes_title);
        String saveDialogText = localizer.getString("my_profile_save_changes_message", R.string.my_profile_save_changes_message);
        String editPhoneNumberLabel = localizer.getString("sms_verify_edit_action", R.string.sms_verify_edit_action);
        String chooseAvatarTitle = localizer.getString("cluster_edit_logo_provider", R.string.cluster_edit_logo_provider);
        String facebookAvatarOption = localizer.getString("cluster_edit_logo_facebook", R.string.cluster_edit_logo_facebook);
        String cameraAvatarOption = localizer.getString("cluster_edit_logo_capture_image", R.string.cluster_edit_logo_capture_image);
        String galleryAvatarOption = localizer.getString("cluster_edit_logo_browse_local", R.string.cluster_edit_logo_browse_local);
        String googleAvatarOption = localizer.getString("cluster_edit_logo_browse_web", R.string.cluster_edit_logo_browse_web);
        String fullNameEditTextLabel = localizer.getString("my_profile_full_name", R.string.my_profile_full_name);
        String youNameEditTextLabel = localizer.getString("my_profile_description", R.string.my_profile_description);
        int defaultAvatar = R.drawable.person_avatar;
        String explanation = localizer.getString("my_profile_explain_v2", R.string.my_profile_explain_v2);
        String snackbarLabel = localizer.getString("my_profile_uploading_image", R.string.my_profile_uploading_image);
        String snackbarRetry = localizer.getString("my_profile_must_be_connected", R.string.my_profile_must_be_connected);
        int cameraIcon = R.drawable.fab_group_photo_camera;
        String editTitle = localizer.getString("group_info_retry", R.string.group_info_retry);
        String doneTitle = localizer.getString("group_info_exit", R.string.group_info_exit);
        String unableToUpdateError = localizer.getString("profile_info_unable_to_update_server", R.string.profile_info_unable_to_update_server);
        String unableToFetchError = localizer.getString("profile_info_unable_to_fetch_provider", R.string.profile_info_unable_to_fetch_provider);

        // Most arguments are strings passed by position, so a swapped pair compiles silently. The
        // order must match createArguments exactly.
        return MyProfileScreen.createArguments(positiveButtonLabel, negativeButtonLabel, neutralButtonLabel, saveDialogTitle,
                saveDialogText, editPhoneNumberLabel, chooseAvatarTitle, facebookAvatarOption, cameraAvatarOption, galleryAvatarOption, googleAvatarOption,
                fullNameEditTextLabel, youNameEditTextLabel, defaultAvatar, explanation, Blue.getUMColors(activity),
                snackbarLabel, snackbarRetry, cameraIcon, editTitle, doneTitle, unableToUpdateError, unableToFetchError);
    }
}
