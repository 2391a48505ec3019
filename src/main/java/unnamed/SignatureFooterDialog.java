/*
 * newInstance stores the account uuid in the arguments. onCreateView inflates the confirmation
 * layout and fills the title, the question and both buttons from the Localizer. answer wires each
 * button to dismiss the dialog and then report its fixed value. The listener is set from outside
 * after creation.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belroria.blue.R;

/**
 * Asks whether an account's signature footer is to be turned off, with the question of the
 * signature footer screen: its dismiss button answers yes, its confirm button no.
 */
public class SignatureFooterDialog extends DialogFragment {

    public interface Listener {
        void onResult(boolean disable);
    }

    /**
     * A plain field, not kept in the arguments, so a recreated dialog has none until setListener
     * runs again; a click then only dismisses.
     */
    private Listener listener;

    public static SignatureFooterDialog newInstance(String accountUuid) {
        SignatureFooterDialog dialog = new SignatureFooterDialog();
        Bundle args = new Bundle();
        args.putString("account", accountUuid);
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Localizer localizer = Localizer.getInstance();
        // The title is formatted with the app name from the Localizer; each text is fetched by
        // key, with its resource id passed along.
        View view = inflater.inflate(R.layout.signature_footer_confirmation, container, false);
        ((TextView) view.findViewById(R.id.signature_title_tv)).setText(
                localizer.getFormattedString("signature_title_v2", R.string.signature_title_v2, localizer.getAppName()));
        ((TextView) view.findViewById(R.id.signature_request_tv)).setText(
                localizer.getString("signature_request", R.string.signature_request));
        answer(view, R.id.confirmationBtn, localizer.getString("signature_confirm", R.string.signature_confirm), false);
        answer(view, R.id.dismissBtn, localizer.getString("signature_dismiss", R.string.signature_dismiss), true);
        return view;
    }

    private void answer(View view, int buttonId, String text, final boolean disable) {
        TextView button = (TextView) view.findViewById(buttonId);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before reporting, so the listener already sees the dialog closing;
                // e.g. the dismiss button reports true.
                dismiss();
                if (listener != null) {
                    listener.onResult(disable);
                }
            }
        });
    }
}
