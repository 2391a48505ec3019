/*
 * Form for creating or editing one identity of an account. It is fed by intent extras: the
 * identity object, its index in the account's identity list (-1 for a new one) and the account id.
 * onCreate fills the fields from the identity, and the signature checkbox shows or hides the
 * signature area. Pressing back always calls saveIdentity. That method copies the fields into the
 * identity, replaces or appends it in the account's list, saves the account and finishes. The
 * identity object is carried across recreation in the saved instance state.
 */
package com.belroria.blue.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;

import java.util.List;

import unnamed.Account;
import unnamed.Identity;

/**
 * Edit the settings of an {@link Identity}.
 */
public class EditIdentity extends BlueActivity {

  /**
   * The extra field used in the Intent to start this activity to control the
   * {@link Identity} we're working on.
   */
  private static final String EXTRA_IDENTITY = "com.belroria.blue.EditIdentity_identity";

  /**
   * The extra field used in the Intent to start this activity to communicate which
   * {@link Identity} is being worked on.
   */
  private static final String EXTRA_IDENTITY_INDEX = "com.belroria.blue.EditIdentity_identity_index";

  /**
   * The extra field key to receive which {@link Account} the identity belongs to.
   */
  private static final String EXTRA_ACCOUNT = "com.belroria.blue.EditIdentity_account";

  /**
   * The {@link Identity} we're working with.
   */
  public Identity identity;
  /**
   * Position of the identity in the account's list, or -1 when it is new and saveIdentity should
   * append it.
   */
  public int identityIndex;

  public EditText signatureField;
  public EditText emailField;
  public EditText nameField;
  public EditText descriptionField;
  public EditText replyToField;
  public CheckBox signatureCheckBox;
  public LinearLayout signatureLayout;

  /**
   * The account the identity belongs to.
   */
  public Account account;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    identity = (Identity) getIntent().getSerializableExtra(EXTRA_IDENTITY);
    identityIndex = getIntent().getIntExtra(EXTRA_IDENTITY_INDEX, -1);

    String accountId = getIntent().getStringExtra(EXTRA_ACCOUNT);
    account = BluePreferences.getPreferences(this).getAccount(accountId);

    // With index -1, any identity passed in the intent is replaced by a blank one.
    if (identityIndex == -1) {
      identity = new Identity();
    }

    setContentView(R.layout.edit_identity);

    // An identity saved by an earlier instance of this screen replaces the one from the intent
    // before the fields are filled.
    if (savedInstanceState != null) {
      if (savedInstanceState.containsKey(EXTRA_IDENTITY)) {
        identity = (Identity) savedInstanceState.getSerializable(EXTRA_IDENTITY);
      }
    }

    descriptionField = (EditText) findViewById(R.id.description);
    descriptionField.setText(identity.getDescription());

    nameField = (EditText) findViewById(R.id.name);
    nameField.setText(identity.getName());

    emailField = (EditText) findViewById(R.id.email);
    emailField.setText(identity.getEmail());

    replyToField = (EditText) findViewById(R.id.reply_to);
    replyToField.setText(identity.getReplyTo());

    signatureLayout = (LinearLayout) findViewById(R.id.signature_layout);
    signatureCheckBox = (CheckBox) findViewById(R.id.signature_use);
    signatureField = (EditText) findViewById(R.id.signature);

    signatureCheckBox.setChecked(identity.getSignatureUse());

    // Checking the box reloads the stored signature into the field each time, replacing any text
    // typed there. Unchecking only hides the area and leaves the text in place.
    signatureCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
          signatureLayout.setVisibility(View.VISIBLE);
          signatureField.setText(identity.getSignature());
        } else {
          signatureLayout.setVisibility(View.GONE);
        }
      }
    });

    // Matches the starting layout to the stored flag, because the listener only fires on later
    // changes.
    if (signatureCheckBox.isChecked()) {
      signatureField.setText(identity.getSignature());
    } else {
      signatureLayout.setVisibility(View.GONE);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putSerializable(EXTRA_IDENTITY, identity);
  }

  /**
   * Save the data the user has entered to the identity object, save it to the
   * preferences and close the screen.
   */
  public final void saveIdentity() {
    identity.setDescription(descriptionField.getText().toString());
    identity.setEmail(emailField.getText().toString());
    identity.setName(nameField.getText().toString());
    identity.setSignatureUse(signatureCheckBox.isChecked());
    identity.setSignature(signatureField.getText().toString());

    // An empty reply-to field is stored as null, not as an empty string.
    if (replyToField.getText().length() == 0) {
      identity.setReplyTo(null);
    } else {
      identity.setReplyTo(replyToField.getText().toString());
    }

    List<Identity> identities = account.getIdentities();
    // For an existing identity, the remove and then the add at the same index replace it in place,
    // keeping the list order. An index outside the list would throw IndexOutOfBoundsException.
    if (identityIndex == -1) {
      identities.add(identity);
    } else {
      identities.remove(identityIndex);
      identities.add(identityIndex, identity);
    }

    Context applicationContext = getApplication().getApplicationContext();
    BluePreferences preferences = BluePreferences.getPreferences(applicationContext);
    // Saves through the application context's preferences, then closes the screen. This relies on
    // the account from onCreate being found.
    account.save(preferences);
    finish();
  }

  public static EditText getSignatureField(EditIdentity editIdentity) {
    return editIdentity.signatureField;
  }

  public static LinearLayout getSignatureLayout(EditIdentity editIdentity) {
    return editIdentity.signatureLayout;
  }

  public static Identity getIdentity(EditIdentity editIdentity) {
    return editIdentity.identity;
  }


  @Override
  public void onBackPressed() {
    // Back always saves, even when nothing changed, so leaving this screen cannot discard edits.
    saveIdentity();
    super.onBackPressed();
  }
}
