/*
 * Keeps per-address picture choices in the app's shared preferences, under "avatar." plus the
 * lower-cased address. loadAvatar resolves an avatar in three steps: the stored choice, then the
 * contact's photo when a positive contact id is given, then the placeholder. The singleton is
 * created on the first get.
 */
package unnamed;

import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ImageView;

import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows a sender's avatar: the picture chosen for the address in the app, else the contact's photo,
 * else the placeholder.
 */
public class AvatarLoader {
    private static AvatarLoader instance;

    private final Context context;

    private AvatarLoader(Context context) {
        // Holds the application context, so the static instance does not keep the first caller's
        // activity alive.
        this.context = context.getApplicationContext();
    }

    /**
     * synchronized so that two first calls do not build two instances. The context passed to later
     * calls is ignored.
     */
    public static synchronized AvatarLoader get(Context context) {
        if (instance == null) {
            instance = new AvatarLoader(context);
        }
        return instance;
    }

    private SharedPreferences storage() {
        return BluePreferences.getPreferences(context).getSharedPreferences();
    }

    /**
     * Keeps the picture chosen for the address.
     */
    public void setAvatar(String address, Uri picture) {
        storage().edit().putString("avatar." + address.toLowerCase(), picture.toString()).apply();
    }

    public void load(Recipient sender, ImageView view) {
        // Passing contact id 0 means this path never tries the contact photo.
        loadAvatar(sender, view, false, 0);
    }

    public void loadAvatar(Recipient sender, ImageView view, boolean preferHighres, long contactId) {
        // A sender without an address skips straight to the contact photo.
        String chosen = sender.getAddress() == null ? null
                : storage().getString("avatar." + sender.getAddress().toLowerCase(), null);
        if (chosen != null) {
            view.setImageURI(Uri.parse(chosen));
            return;
        }
        // An id of 0 or below means no contact to look up.
        if (contactId > 0) {
            Uri contact = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
            try (InputStream photo = ContactsContract.Contacts.openContactPhotoInputStream(
                    context.getContentResolver(), contact, preferHighres)) {
                // A contact without a photo gives a null stream and falls through to the
                // placeholder.
                if (photo != null) {
                    view.setImageBitmap(BitmapFactory.decodeStream(photo));
                    return;
                }
            } catch (IOException | SecurityException e) {
                Logger.error(e);
            }
        }
        view.setImageResource(R.drawable.avatar_placeholder);
    }
}
