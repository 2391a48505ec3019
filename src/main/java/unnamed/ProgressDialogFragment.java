/*
 * create stores the title and message as arguments, which the system restores with the fragment.
 * onCreateDialog reads them back each time the dialog is built, so the dialog comes back unchanged
 * after the activity is recreated.
 */
package unnamed;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

/**
 * A spinning progress dialog with a title and a message, kept across the screen's recreation.
 */
public class ProgressDialogFragment extends DialogFragment {

    public static ProgressDialogFragment create(String title, String message) {
        ProgressDialogFragment dialog = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(getArguments().getString("title"));
        dialog.setMessage(getArguments().getString("message"));
        // A spinner with no percentage.
        dialog.setIndeterminate(true);
        return dialog;
    }

    public void attachTo(FragmentManager manager, String tag) {
        // show commits a fragment transaction, so this must be called before the activity saves
        // its state, or the support library throws.
        show(manager, tag);
    }
}
