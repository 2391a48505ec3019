/*
 * Builds an AlertDialog with one action: the positive button runs onYes, and the negative button
 * only dismisses.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

/**
 * The app's question dialogs.
 */
public class DialogFactory {

    /**
     * A dialog with the icon (0 for none), title and message, whose positive button runs onYes and
     * whose negative button only closes it.
     */
    public static Dialog createDialog(Activity activity, int iconRes, String title, String message, String yes, String no,
                                      final Runnable onYes, boolean cancelable) {
        // setIcon(0) shows no icon. With cancelable false, back and outside taps do not close the
        // dialog.
        return new AlertDialog.Builder(activity)
                .setIcon(iconRes)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // onYes must be non-null, or this throws when the button is tapped. The
                        // dialog also closes on this tap.
                        onYes.run();
                    }
                })
                .setNegativeButton(no, null)
                .create();
    }
}
