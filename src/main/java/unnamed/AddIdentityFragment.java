package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;

/**
 * The form of a new identity of the account whose uuid the activity was given under "account".
 * Leaving it adds the identity and answers RESULT_OK; left without an address, nothing is added.
 */
public class AddIdentityFragment extends Fragment {

    private View form;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        form = inflater.inflate(R.layout.edit_identity, container, false);
        return form;
    }

    private String text(int id) {
        return ((EditText) form.findViewById(id)).getText().toString();
    }

    public void handleBackPressed() {
        Activity activity = getActivity();
        if (text(R.id.email).length() > 0) {
            Identity identity = new Identity();
            identity.setDescription(text(R.id.description));
            identity.setName(text(R.id.name));
            identity.setEmail(text(R.id.email));
            identity.setReplyTo(text(R.id.reply_to).length() == 0 ? null : text(R.id.reply_to));
            identity.setSignatureUse(((CheckBox) form.findViewById(R.id.signature_use)).isChecked());
            identity.setSignature(text(R.id.signature));
            BluePreferences preferences = BluePreferences.getPreferences(activity);
            Account account = preferences.getAccount(activity.getIntent().getStringExtra("account"));
            account.getIdentities().add(identity);
            account.save(preferences);
            activity.setResult(Activity.RESULT_OK);
        }
        activity.finish();
    }
}
