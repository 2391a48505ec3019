/*
 * Adds two small helpers to DialogFragment.
 */
package unnamed;

import android.app.Dialog;
import android.support.v4.app.DialogFragment;

/**
 * The base of the app's dialogs: closes itself even after its state was saved, and tells whether it
 * is on screen.
 */
public class BaseDialogFragment extends DialogFragment {

    public void dismissDialog() {
        // Allowing state loss avoids the exception a plain dismiss throws after
        // onSaveInstanceState, though the dismissal may then not survive a state restore.
        dismissAllowingStateLoss();
    }

    public boolean isShowing() {
        Dialog dialog = getDialog();
        // No dialog yet, for example before onCreateDialog, counts as not showing.
        return dialog != null && dialog.isShowing();
    }
}
