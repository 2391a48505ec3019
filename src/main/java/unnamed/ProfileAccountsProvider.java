/*
 * Implemented by the app and set on MyProfileScreen.accountsProvider. The screen calls getAccounts
 * and then onAccountsLoaded each time it builds its rows.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's side of the profile screen: the user's accounts and what is done with them.
 */
public interface ProfileAccountsProvider {
    ArrayList<ProfileAccount> getAccounts(Context context);
    String getAccountId(ProfileAccount item);
    /**
     * Receives the screen itself with the list just loaded, before the rows are shown.
     */
    void onAccountsLoaded(MyProfileScreen fragment, List<ProfileAccount> accounts);
    boolean showConfirmation(Activity activity, Runnable okButtonPressedCallback, Runnable cancelButtonPressedCallback);
    void uploadAvatar(String tag, String accountGuid, Bitmap bitmap, String uri, AvatarUploadCallback failureCallback, int layoutId);
}
