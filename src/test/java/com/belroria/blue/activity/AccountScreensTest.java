/*
 * Robolectric tests that open account screens by explicit intent with an account uuid, type into
 * their views, and press back or click. Each then rereads the account from preferences to see what
 * was stored. EditIdentity takes an identity index, -1 for a new one, plus the identity itself.
 * AccountSetupComposition stores its form on back, and SingnatureFooterConfirmation answers
 * through its activity result.
 */
package com.belroria.blue.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;
import com.belroria.blue.activity.setup.AccountSetupComposition;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import unnamed.Account;
import unnamed.Identity;

/** The account screens reached by intent: identities, composition defaults, the signature question. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    private BluePreferences prefs;
    private Account account;

    /**
     * Runs before each test and stores an account named Anna with the signature Regards, which the
     * composition and signature tests expect to see.
     */
    @Before
    public void storeAccount() {
        prefs = BluePreferences.getPreferences(RuntimeEnvironment.getApplication());
        account = prefs.newAccount();
        account.setName("Anna");
        account.setEmail("anna@example.com");
        account.setSignature("Regards");
        account.save(prefs);
    }

    /**
     * Builds a fresh Account from preferences, so assertions see what was saved rather than the
     * test's in-memory object.
     */
    private Account reread() {
        return new Account(prefs, account.getUuid());
    }

    private EditIdentity editIdentity(int index, Identity identity) {
        // These full extra key strings must match the ones EditIdentity reads.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditIdentity.class)
                .putExtra("com.belroria.blue.EditIdentity_account", account.getUuid())
                .putExtra("com.belroria.blue.EditIdentity_identity_index", index)
                .putExtra("com.belroria.blue.EditIdentity_identity", identity);
        // setup() drives the activity to resumed, so its views are already filled from the intent
        // before any typing.
        return Robolectric.buildActivity(EditIdentity.class, intent).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void backOnANewIdentityAppendsAndStoresIt() {
        // Index -1 with no identity means a new one; back appends it to the account's list, here
        // at index 0 because the list was empty.
        EditIdentity screen = editIdentity(-1, null);
        type(screen, R.id.name, "Anna Work");
        type(screen, R.id.email, "anna@work.example");
        // An empty reply-to is stored as null, as the assertion below checks.
        type(screen, R.id.reply_to, "");
        ((CheckBox) screen.findViewById(R.id.signature_use)).setChecked(false);
        // With the checkbox off, the signature text is still stored and only the use flag changes.
        type(screen, R.id.signature, "kept anyway");
        screen.onBackPressed();

        assertTrue(screen.isFinishing());
        Identity stored = reread().getIdentities().get(0);
        assertEquals("anna@work.example", stored.getEmail());
        assertNull(stored.getReplyTo());
        assertFalse(stored.getSignatureUse());
        assertEquals("kept anyway", stored.getSignature());
    }

    @Test
    public void backOnAnExistingIdentityReplacesItInPlace() {
        for (String email : new String[]{"first@example.com", "second@example.com"}) {
            Identity identity = new Identity();
            identity.setEmail(email);
            account.getIdentities().add(identity);
        }
        account.save(prefs);
        // The form opens filled from the passed identity. Back overwrites index 0 without changing
        // the count or the second entry.
        EditIdentity screen = editIdentity(0, account.getIdentities().get(0));
        assertEquals("first@example.com", ((EditText) screen.findViewById(R.id.email)).getText().toString());
        type(screen, R.id.email, "changed@example.com");
        screen.onBackPressed();

        Account stored = reread();
        assertEquals(2, stored.getIdentities().size());
        assertEquals("changed@example.com", stored.getIdentities().get(0).getEmail());
        assertEquals("second@example.com", stored.getIdentities().get(1).getEmail());
    }

    private AccountSetupComposition composition() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AccountSetupComposition.class)
                .putExtra("account", account.getUuid());
        // Here the uuid goes under the plain key "account", unlike the prefixed keys EditIdentity
        // reads.
        return Robolectric.buildActivity(AccountSetupComposition.class, intent).setup().get();
    }

    @Test
    public void compositionShowsTheAccountAndBackStoresTheForm() {
        AccountSetupComposition screen = composition();
        // The fields open with the name and signature stored by the @Before account.
        assertEquals("Anna", ((EditText) screen.findViewById(R.id.account_name)).getText().toString());
        assertEquals("Regards", ((EditText) screen.findViewById(R.id.account_signature)).getText().toString());
        type(screen, R.id.account_name, "Anna B.");
        type(screen, R.id.account_always_bcc, "archive@example.com");
        type(screen, R.id.account_signature, "Best");
        ((RadioButton) screen.findViewById(R.id.account_signature_location_before_quoted_text)).setChecked(true);
        // Back stores the whole form, and choosing the before-quoted-text button is kept as
        // isSignatureBeforeQuotedText true.
        screen.onBackPressed();

        Account stored = reread();
        assertEquals("Anna B.", stored.getName());
        assertEquals("archive@example.com", stored.getAlwaysBcc());
        assertEquals("Best", stored.getSignature());
        assertTrue(stored.isSignatureBeforeQuotedText());
    }

    @Test
    public void compositionWithTheSignatureOffKeepsTheStoredSignature() {
        // With use off, the typed signature is dropped and the stored Regards stays, unlike
        // EditIdentity, which keeps the text.
        AccountSetupComposition screen = composition();
        ((CheckBox) screen.findViewById(R.id.account_signature_use)).setChecked(false);
        type(screen, R.id.account_signature, "not stored");
        screen.onBackPressed();

        Account stored = reread();
        assertFalse(stored.getSignatureUse());
        assertEquals("Regards", stored.getSignature());
    }

    @Test
    public void signatureQuestionAnswersThroughItsResult() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingnatureFooterConfirmation.class)
                .putExtra("account", account.getUuid());
        SingnatureFooterConfirmation screen =
                Robolectric.buildActivity(SingnatureFooterConfirmation.class, intent).setup().get();
        // The title is built from Localizer's signature_title_v2 format with the app name filled
        // in.
        assertEquals("Signature of Blue",
                ((TextView) screen.findViewById(R.id.signature_title_tv)).getText().toString());
        // Dismiss sets RESULT_OK with the account's uuid in the result intent's "account" extra.
        screen.findViewById(R.id.dismissBtn).performClick();
        ShadowActivity shadow = shadowOf(screen);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(account.getUuid(), shadow.getResultIntent().getStringExtra("account"));

        // A second instance is built from the same intent so the other button meets a fresh
        // screen; confirm gives RESULT_CANCELED and finishes.
        SingnatureFooterConfirmation again =
                Robolectric.buildActivity(SingnatureFooterConfirmation.class, intent).setup().get();
        again.findViewById(R.id.confirmationBtn).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
        assertTrue(again.isFinishing());
    }
}
