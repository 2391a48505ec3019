/*
 * Builds one inflated row per account into a vertical LinearLayout that becomes the scroll view's
 * child, and keeps each row's EditText and CheckBox in maps keyed by account uuid. getSignatures
 * and onSaveInstanceState later read the texts back through those maps, and setOptionEnabled
 * reaches the check boxes the same way. Check box changes made by the user go to the
 * OptionListener; changes made through setOptionEnabled are held back by the settingOption flag.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belroria.blue.R;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Edits the signatures of several accounts in a scroll view: per account its name in the
 * account's colour, the signature's styled text and the signature footer option.
 */
public class RichSignatureEditor {

    public interface OptionListener {
        void onOptionChanged(boolean enable, String accountUuid);
    }

    /**
     * One account's signature as plain text, as HTML, and the sources of its images.
     */
    public static class SignatureData {
        public String signature;
        public String richSignature;
        public String signatureImages;
    }

    /**
     * The key of one account's text is this prefix followed by its uuid, so each row restores only
     * its own text.
     */
    private static final String STATE_SIGNATURE = "rich_signature_";

    /**
     * The same list the rows were built from; getSignatures and onSaveInstanceState walk it and
     * look each uuid up in the maps, so every item must have had a row built.
     */
    private final ArrayList<AccountSignatureItem> items;
    /**
     * Keyed by account uuid; if two items shared a uuid, the later row's views would replace the
     * earlier one's here.
     */
    private final Hashtable<String, EditText> texts = new Hashtable<String, EditText>();
    private final Hashtable<String, CheckBox> options = new Hashtable<String, CheckBox>();
    private OptionListener optionListener;
    /**
     * True only while setOptionEnabled calls setChecked, which runs the change listener at once;
     * the listener then stays silent.
     */
    private boolean settingOption;

    public RichSignatureEditor(Activity activity, ScrollView scrollView, ArrayList<AccountSignatureItem> items,
                               Bundle savedState, OptionListener optionListener, boolean readOnly) {
        this.items = items;
        this.optionListener = optionListener;
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        for (final AccountSignatureItem item : items) {
            View row = activity.getLayoutInflater().inflate(R.layout.rich_signature_item, list, false);
            TextView name = (TextView) row.findViewById(R.id.rich_signature_account);
            name.setText(item.description);
            name.setTextColor(item.color);
            EditText text = (EditText) row.findViewById(R.id.rich_signature_text);
            // Text saved before the activity was recreated wins over the stored signature, so
            // edits not yet saved survive the recreation.
            CharSequence saved = savedState == null ? null : savedState.getCharSequence(STATE_SIGNATURE + item.uuid);
            text.setText(saved != null ? saved : item.signature);
            text.setEnabled(!readOnly);
            CheckBox option = (CheckBox) row.findViewById(R.id.rich_signature_footer);
            option.setChecked(item.footerEnabled);
            option.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean checked) {
                    // Skipped during setOptionEnabled, so a value set from outside is not echoed
                    // back as if the user had changed it.
                    if (!settingOption && optionListener != null) {
                        optionListener.onOptionChanged(checked, item.uuid);
                    }
                }
            });
            texts.put(item.uuid, text);
            options.put(item.uuid, option);
            list.addView(row);
        }
        scrollView.addView(list);
    }

    /**
     * The signatures as they stand in the editor, by account uuid.
     */
    public Hashtable<String, SignatureData> getSignatures() {
        Hashtable<String, SignatureData> signatures = new Hashtable<String, SignatureData>();
        for (AccountSignatureItem item : items) {
            // The EditText's current content with its spans, so the images and the styling are
            // still there.
            Editable text = texts.get(item.uuid).getText();
            List<String> images = new ArrayList<String>();
            // Every image in the text adds its source; e.g. two images with sources a.png and
            // b.png give "a.png,b.png", and no images give an empty string.
            for (ImageSpan image : text.getSpans(0, text.length(), ImageSpan.class)) {
                images.add(image.getSource());
            }
            SignatureData data = new SignatureData();
            data.signature = text.toString();
            data.richSignature = Html.toHtml(text);
            data.signatureImages = TextUtils.join(",", images);
            signatures.put(item.uuid, data);
        }
        return signatures;
    }

    /**
     * Sets an account's footer option without reporting it back.
     */
    public void setOptionEnabled(String accountUuid, boolean enabled) {
        settingOption = true;
        // Throws if no row was built for this uuid.
        options.get(accountUuid).setChecked(enabled);
        settingOption = false;
    }

    /**
     * The editor starts no other screen, so no result is its own.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onSaveInstanceState(Bundle outState) {
        for (AccountSignatureItem item : items) {
            // Stores the Editable itself as a CharSequence under the prefixed uuid key, for the
            // constructor to read back.
            outState.putCharSequence(STATE_SIGNATURE + item.uuid, texts.get(item.uuid).getText());
        }
    }

    public void onDestroy() {
        optionListener = null;
    }
}
