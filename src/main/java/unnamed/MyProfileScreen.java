/*
 * Lists the user's own accounts, name over email, by filling PeopleListScreen's rows from the
 * static accountsProvider. That provider must be set before the screen builds its view.
 * createArguments hands the base screen only the colours and the explanation, which becomes the
 * header.
 */
package unnamed;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's own accounts under an explanation, from the app's accounts provider.
 */
public class MyProfileScreen extends PeopleListScreen {

    /**
     * Shared by every instance; loadRows reads it with no null check.
     */
    public static ProfileAccountsProvider accountsProvider;

    public static Bundle createArguments(String positiveLabel, String negativeLabel, String neutralLabel,
            String saveDialogTitle, String saveDialogText, String editPhoneNumberLabel, String chooseAvatarTitle,
            String facebookAvatarOption, String cameraAvatarOption, String galleryAvatarOption, String googleAvatarOption,
            String fullNameLabel, String descriptionLabel, int defaultAvatar, String explanation, UMColors colors,
            String snackbarLabel, String snackbarRetry, int cameraIcon, String editTitle, String doneTitle,
            String unableToUpdateError, String unableToFetchError) {
        // No empty text is passed, so an empty account list shows only the header.
        return arguments(colors, explanation, null);
    }

    @Override
    protected List<String[]> loadRows() {
        // The provider hears of the accounts before the rows are built from them, each row a name
        // and an email.
        List<ProfileAccount> accounts = accountsProvider.getAccounts(getActivity());
        accountsProvider.onAccountsLoaded(this, accounts);
        List<String[]> rows = new ArrayList<String[]>();
        for (ProfileAccount account : accounts) {
            rows.add(new String[]{account.getName(), account.getEmail()});
        }
        return rows;
    }

    /**
     * Taps on a row do nothing.
     */
    @Override
    protected void onRowClick(int position) {
    }
}
