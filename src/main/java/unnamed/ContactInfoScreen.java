/*
 * create packs every input into the arguments Bundle under string keys, and onCreateView unpacks
 * them by the same keys, so the two must change together. Every row's click goes to the
 * ContactInfoCallbacks from the arguments, except the call row, which dials directly. The phone
 * number is asked of the callbacks once, while the view is built.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belroria.blue.R;

import java.io.Serializable;

/**
 * The card of a person or group: the name and address, and rows that write to them, show the
 * mail with them, open or add them in the address book, and call their phone number when the
 * address book has one.
 */
public class ContactInfoScreen extends Fragment {

    public static ContactInfoScreen create(String account, String name, String mail, ContactItem contact,
            ContactInfoIcons icons, UMColors colors, ContactInfoStrings strings, String deviceInfo,
            boolean showConversations, String environment, ContactInfoCallbacks callbacks) {
        Bundle args = new Bundle();
        args.putString("account", account);
        args.putString("name", name);
        args.putString("mail", mail);
        // The contact is cast to Serializable here, so a ContactItem that does not implement it
        // fails at this line with a ClassCastException.
        args.putSerializable("contact", (Serializable) contact);
        args.putSerializable("icons", icons);
        args.putSerializable("colors", colors);
        args.putSerializable("strings", strings);
        args.putBoolean("showConversations", showConversations);
        args.putSerializable("callbacks", callbacks);
        ContactInfoScreen screen = new ContactInfoScreen();
        screen.setArguments(args);
        return screen;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // After the fragment is recreated, these can be copies restored from the saved state
        // rather than the objects given to create.
        final ContactItem contact = (ContactItem) args.getSerializable("contact");
        final ContactInfoCallbacks callbacks = (ContactInfoCallbacks) args.getSerializable("callbacks");
        ContactInfoStrings strings = (ContactInfoStrings) args.getSerializable("strings");
        UMColors colors = (UMColors) args.getSerializable("colors");
        View view = inflater.inflate(R.layout.contact_info_screen, container, false);
        view.setBackgroundColor(colors.background);

        String mail = args.getString("mail");
        String name = args.getString("name");
        // Falls back to the address when no name was given.
        text(view, R.id.contact_info_name, name != null ? name : mail, colors.text);
        text(view, R.id.contact_info_mail, mail, colors.text);
        text(view, R.id.contact_info_send, strings.sendMailTo, colors.accent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View row) {
                callbacks.composeMail(getActivity(), contact);
            }
        });
        TextView conversations = text(view, R.id.contact_info_conversations, strings.viewConversationsWith, colors.accent);
        // The row is hidden rather than removed, so the listener set below stays in place and
        // simply cannot be clicked.
        conversations.setVisibility(args.getBoolean("showConversations") ? View.VISIBLE : View.GONE);
        conversations.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View row) {
                callbacks.showConversations(getActivity(), contact);
            }
        });
        text(view, R.id.contact_info_open, strings.addToPhonebook, colors.accent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View row) {
                callbacks.openContact(getActivity(), contact);
            }
        });

        // Called on the main thread while the view is built, before any row is shown.
        final String number = callbacks.getPhoneNumber(getActivity(), contact);
        // The label is built even when number is null; the row is then hidden just below.
        TextView call = text(view, R.id.contact_info_call, strings.call + " " + number, colors.accent);
        call.setCompoundDrawablesWithIntrinsicBounds(((ContactInfoIcons) args.getSerializable("icons")).call, 0, 0, 0);
        call.setVisibility(number != null ? View.VISIBLE : View.GONE);
        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View row) {
                // ACTION_DIAL opens the dialer with the number filled in, and the user still
                // places the call, so no call permission is needed.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null)));
            }
        });
        return view;
    }

    /**
     * Sets text and colour and returns the view, so callers can chain a listener or visibility.
     */
    private static TextView text(View view, int id, String text, int color) {
        TextView textView = (TextView) view.findViewById(id);
        textView.setText(text);
        textView.setTextColor(color);
        return textView;
    }
}
