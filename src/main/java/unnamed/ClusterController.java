/*
 * Builds the header of a cluster's list into the given container and keeps its avatar view.
 * editAvatar opens the system content picker with REQUEST_AVATAR, from the fragment when one is
 * given so that its onActivityResult gets the answer. The host passes each result to
 * handleActivityResult, which saves the picked image under the address and posts an
 * AvatarChangedEvent on the default EventBus.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroria.blue.R;

import de.greenrobot.event.EventBus;

/**
 * The header of a cluster's list: the sender's avatar, the cluster's name and the address; and the
 * choice of a new avatar, whose result the host hands to {@link #handleActivityResult}.
 */
public class ClusterController {
    public static final int REQUEST_AVATAR = 7301;

    /**
     * Fills the header's avatar.
     */
    public interface Listener {
        void loadAvatar(ImageView imageView);
    }

    public final Activity activity;
    public final Fragment fragment;
    public final String email;
    public final ImageView avatarView;

    /**
     * fragment, when given, receives the avatar picker's result instead of the activity.
     */
    public ClusterController(Activity activity, Fragment fragment, ViewGroup headerContainer, String email,
                             String folderId, Account account, Listener listener) {
        this.activity = activity;
        this.fragment = fragment;
        this.email = email;
        // Clearing first keeps a rebuilt controller from stacking a second header in the
        // container.
        headerContainer.removeAllViews();
        View header = LayoutInflater.from(activity).inflate(R.layout.cluster_header, headerContainer, true);
        ((TextView) header.findViewById(R.id.cluster_name)).setText(folderId);
        ((TextView) header.findViewById(R.id.cluster_address)).setText(email);
        avatarView = (ImageView) header.findViewById(R.id.cluster_avatar);
        // The listener fills the view once, here; nothing in this class loads it again after a new
        // avatar is saved.
        listener.loadAvatar(avatarView);
    }

    public boolean canEditAvatar() {
        // The avatar is saved under the address, so without one there is nowhere to put a picked
        // picture.
        return !TextUtils.isEmpty(email);
    }

    /**
     * Lets the user pick a picture for the sender.
     */
    public void editAvatar() {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        if (fragment != null) {
            fragment.startActivityForResult(pick, REQUEST_AVATAR);
        } else {
            activity.startActivityForResult(pick, REQUEST_AVATAR);
        }
    }

    /**
     * Takes a picked picture as the sender's avatar; false for another request's result.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // False lets the host pass the result on to its other handlers.
        if (requestCode != REQUEST_AVATAR) {
            return false;
        }
        // A cancelled pick or a result without a URI is still claimed (true) but changes nothing
        // and posts no event.
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            AvatarLoader.get(activity).setAvatar(email, data.getData());
            EventBus.getDefault().post(new AvatarChangedEvent());
        }
        return true;
    }
}
