/*
 * Robolectric tests that start the account settings, identity list, add-identity, contact info and
 * rich signature screens by intent against an account stored before each test, then check what
 * each screen shows, the result it returns and what it writes back to preferences. Each assertion
 * about stored data goes through reread, which loads the account again by its uuid. Saves that
 * finish on another thread are polled with await. Tests that reach the engine reset InfraBridge
 * first. They then compare the queued pendingScripts or the engine WebView's last evaluated
 * script, and the removal test answers through ScriptChannel with the request id cut from that
 * script.
 */
package com.belroria.blue.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;
import com.belroria.blue.activity.setup.AddIdentityWithActionBar;
import com.belroria.blue.activity.setup.EditAccountWithActionBar;
import com.belroria.blue.fragment.EditAccountFragment;
import com.belroria.blue.richSignatures.RichTextSignatureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;
import java.util.concurrent.Callable;

import unnamed.Account;
import unnamed.Analytics;
import unnamed.ContactInfoFragment;
import unnamed.Identity;
import unnamed.InfraBridge;
import unnamed.InfraService;
import unnamed.ScriptChannel;

/** The account settings, identity list, contact info and signature screens, started by intent. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsScreensTest {

    /**
     * Rebuilt before every test by storeAccount; reread uses it to load what the screens saved.
     */
    private BluePreferences prefs;
    /**
     * The in-memory account the test built; screens only receive its uuid, so its fields are not
     * what the assertions check.
     */
    private Account account;

    /**
     * Every test starts from the same stored account: description "Home", signature "Regards", and
     * identities first@ then second@ in that order, which the reorder test depends on.
     */
    @Before
    public void storeAccount() {
        prefs = BluePreferences.getPreferences(RuntimeEnvironment.getApplication());
        account = prefs.newAccount();
        account.setDescription("Home");
        account.setEmail("anna@example.com");
        account.setSignature("Regards");
        for (String email : new String[]{"first@example.com", "second@example.com"}) {
            Identity identity = new Identity();
            identity.setEmail(email);
            account.getIdentities().add(identity);
        }
        // Saving is what lets screens that are given only the uuid find the account and its
        // identities.
        account.save(prefs);
    }

    /**
     * A fresh Account read from preferences by uuid, so an assertion sees only what a screen
     * actually stored.
     */
    private Account reread() {
        return new Account(prefs, account.getUuid());
    }

    /** Saves that the screens hand to another thread. */
    private static void await(Callable<Boolean> condition) throws Exception {
        // Up to 250 checks 20 ms apart, about five seconds; the final assertTrue calls the
        // condition once more so a timeout fails the test rather than passing silently.
        for (int i = 0; i < 250 && !condition.call(); i++) {
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    /**
     * Looks the field up under the given root, so a fragment's view or the signature scroll view
     * can be used instead of the whole activity.
     */
    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /**
     * The screen reads the account from the "account" extra; setup() brings it to the resumed
     * state so its list and menu exist.
     */
    private ActivityController<IdentityReorderActivity> identityList() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IdentityReorderActivity.class)
                .putExtra("account", account.getUuid());
        return Robolectric.buildActivity(IdentityReorderActivity.class, intent).setup();
    }

    /**
     * The reorder fragment's root view is itself the ListView, so rows are built straight from its
     * adapter.
     */
    private static ListView listOf(IdentityReorderActivity screen) {
        return (ListView) screen.reorderFragment.getView();
    }

    /**
     * A screen left without a move answers RESULT_CANCELED; one where a row was moved up answers
     * RESULT_OK and stores the new order.
     */
    @Test
    public void identityListAnswersOkOnlyAfterAMoveAndStoresTheOrder() throws Exception {
        IdentityReorderActivity unchanged = identityList().get();
        unchanged.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(unchanged).getResultCode());

        // The moving half runs on a screen that has gone through recreation, so the list must be
        // rebuilt from the stored account.
        ActivityController<IdentityReorderActivity> controller = identityList().recreate();
        IdentityReorderActivity screen = controller.get();
        ListView list = listOf(screen);
        // Row 0 is already at the top, so its move-up control is disabled.
        assertFalse(list.getAdapter().getView(0, null, list).findViewById(R.id.identity_move_up).isEnabled());
        // Moving row 1 up swaps the two identities: second@ becomes index 0 and first@ index 1.
        list.getAdapter().getView(1, null, list).findViewById(R.id.identity_move_up).performClick();
        screen.onBackPressed();
        // Pausing and stopping the screen lets it hand the order to storage; the write is polled
        // below because it completes off the test thread.
        controller.pause().stop();

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        await(() -> "second@example.com".equals(reread().getIdentities().get(0).getEmail()));
        assertEquals("first@example.com", reread().getIdentities().get(1).getEmail());
        // The change is also reported to Analytics under the account's uuid.
        assertTrue(Analytics.getRecorded().contains("trackIdentitiesChanged[" + account.getUuid() + "]"));
    }

    /**
     * The list's add item starts the add-identity screen for result with request code 10; the
     * stored identity then shows as a row, and tapping the row opens EditIdentity.
     */
    @Test
    public void anIdentityAddedFromTheListShowsInItAndATapEditsIt() {
        IdentityReorderActivity screen = identityList().get();
        ShadowActivity shadow = shadowOf(screen);
        assertTrue(shadow.clickMenuItem(R.id.add_identity));
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals(10, request.requestCode);

        // Backing out of an untouched form cancels and adds nothing, so the account still has its
        // two identities.
        AddIdentityWithActionBar empty = Robolectric.buildActivity(AddIdentityWithActionBar.class, request.intent).setup().get();
        empty.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(empty).getResultCode());
        assertEquals(2, reread().getIdentities().size());

        // A second screen from the same request intent is filled in; backing out of it saves and
        // finishes with RESULT_OK.
        AddIdentityWithActionBar add = Robolectric.buildActivity(AddIdentityWithActionBar.class, request.intent).setup().get();
        View form = add.identityFragment.getView();
        type(form, R.id.name, "Anna Work");
        type(form, R.id.email, "anna@work.example");
        add.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertTrue(add.isFinishing());
        // The new identity is appended after the two existing ones, at index 2, and no reply-to is
        // set when none was typed.
        Identity stored = reread().getIdentities().get(2);
        assertEquals("anna@work.example", stored.getEmail());
        assertNull(stored.getReplyTo());

        // Delivering RESULT_OK back to the list makes it reload from storage, so the count goes
        // from 2 to 3.
        shadow.receiveResult(request.intent, Activity.RESULT_OK, null);
        ListView list = listOf(screen);
        assertEquals(3, list.getCount());
        View row = list.getAdapter().getView(2, null, list);
        // Rows read "Name <email>".
        assertEquals("Anna Work <anna@work.example>", ((TextView) row.findViewById(R.id.identity_text)).getText().toString());

        list.performItemClick(row, 2, 2);
        Intent edit = shadow.getNextStartedActivity();
        assertEquals(EditIdentity.class.getName(), edit.getComponent().getClassName());
        // The edit intent carries the row position, 2 here, as the identity index.
        assertEquals(2, edit.getIntExtra("com.belroria.blue.EditIdentity_identity_index", -1));
    }

    /**
     * disableRemove goes into the intent; true hides the remove button, as the removal test
     * checks.
     */
    private EditAccountWithActionBar editAccount(boolean disableRemove) {
        Intent intent = EditAccountWithActionBar.createEditAccountIntent(RuntimeEnvironment.getApplication(), account, disableRemove);
        return Robolectric.buildActivity(EditAccountWithActionBar.class, intent).setup().get();
    }

    /**
     * Only the fields that changed are stored and sent to the engine; the email, left alone, keeps
     * its stored value.
     */
    @Test
    public void accountSettingsStoreAChangedFieldOfTheAccountGivenAndTellTheEngine() {
        // Clearing InfraBridge first means pendingScripts ends up holding only the script this
        // screen queues.
        InfraBridge.resetState();
        InfraBridge.pendingScripts.clear();
        EditAccountWithActionBar screen = editAccount(false);
        assertEquals("Account settings", screen.getSupportActionBar().getTitle().toString());
        View form = screen.accountFragment.getView();
        assertEquals("Home", ((EditText) form.findViewById(R.id.account_description)).getText().toString());
        type(form, R.id.account_description, "Ann's office");
        type(form, R.id.account_name, "Anna B");
        screen.onBackPressed();

        assertTrue(screen.isFinishing());
        assertEquals("Ann's office", reread().getDescription());
        assertEquals("anna@example.com", reread().getEmail());
        // The engine call carries just description and the identity's displayName, and the
        // apostrophe is escaped as \' inside the single-quoted JavaScript string.
        assertEquals(Arrays.asList("abstractionLayer.modifyAccount('" + account.getUuid()
                + "', {description: 'Ann\\'s office', identityMod: {displayName: 'Anna B'}})"), InfraBridge.pendingScripts);
    }

    /**
     * With removal allowed, confirming the dialog deletes the account from preferences, finishes
     * the screen and asks the engine to delete it too.
     */
    @Test
    public void removingTheAccountAsksFirstAndCanBeDisabledAndTellsTheEngine() throws Exception {
        assertEquals(View.GONE, editAccount(true).findViewById(R.id.account_remove).getVisibility());

        EditAccountWithActionBar screen = editAccount(false);
        screen.findViewById(R.id.account_remove).performClick();
        // Robolectric's showDialog skips onCreateDialog(int, Bundle); the steps of the framework's:
        Dialog question = screen.onCreateDialog(EditAccountFragment.DIALOG_REMOVE_ACCOUNT, null);
        // show() and onPrepareDialog are called in the framework's order; preparing fills in the
        // message with the account's email.
        question.show();
        screen.onPrepareDialog(EditAccountFragment.DIALOG_REMOVE_ACCOUNT, question, null);
        assertEquals("Remove anna@example.com from this device?", shadowOf((AlertDialog) question).getMessage().toString());
        ((AlertDialog) question).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-thread work that the positive button posts, which performs the removal.
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(prefs.getAccount(account.getUuid()));
        assertTrue(screen.isFinishing());
        ShadowWebView engine = shadowOf(InfraService.getInstance().getWebView());
        // The main looper is idled inside the poll because the engine call is posted to the main
        // thread from other work; the script passes the uuid in double quotes.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return String.valueOf(engine.getLastEvaluatedJavascript()).startsWith("waitForPromise(abstractionLayer.deleteAccount(\"" + account.getUuid() + "\")");
        });
        String script = engine.getLastEvaluatedJavascript();
        ((ScriptChannel) engine.getJavascriptInterface(ScriptChannel.NAME)).respond(Integer.parseInt(script.replaceAll(".*, (\\d+)\\)$", "$1")), 200, null, null);
    }

    /**
     * The screen reads cluster type, address and account uuid from the intent, shows the address
     * and type as given, and titles itself "Contact info".
     */
    @Test
    public void contactInfoShowsTheContactGiven() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactInfoActivity.class)
                .putExtra(ContactInfoFragment.EXTRA_CLUSTER_TYPE, "person")
                .putExtra(ContactInfoFragment.EXTRA_ADDRESS, "bob@example.com")
                .putExtra(ContactInfoFragment.EXTRA_ACCOUNT_UUID, account.getUuid());
        ContactInfoActivity screen = Robolectric.buildActivity(ContactInfoActivity.class, intent).setup().get();

        assertEquals("Contact info", screen.getSupportActionBar().getTitle().toString());
        assertEquals("bob@example.com", ((TextView) screen.findViewById(R.id.contact_info_address)).getText().toString());
        assertEquals("person", ((TextView) screen.findViewById(R.id.contact_info_type)).getText().toString());
    }

    /**
     * Started with no extras, so the screen picks the account itself; the last test shows it
     * closes when none is stored.
     */
    private RichTextSignatureActivity signatures() {
        return Robolectric.buildActivity(RichTextSignatureActivity.class).setup().get();
    }

    /**
     * Changing the text and backing out asks first; the positive button saves and closes.
     */
    @Test
    public void aChangedSignatureIsStoredAfterOkay() throws Exception {
        RichTextSignatureActivity screen = signatures();
        assertEquals("Regards", ((EditText) screen.findViewById(R.id.rich_signature_text)).getText().toString());
        type(screen.scrollView, R.id.rich_signature_text, "Best");
        screen.onBackPressed();
        AlertDialog question = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(screen.isFinishing());
        // The signature write is polled because it completes off the test thread.
        await(() -> "Best".equals(reread().getSignature()));

        // An unchanged signature needs no question: back closes the screen at once.
        RichTextSignatureActivity unchanged = signatures();
        unchanged.onBackPressed();
        assertTrue(unchanged.isFinishing());
    }

    /**
     * Only a bold span is added, with the characters unchanged, yet the screen still treats the
     * signature as changed.
     */
    @Test
    public void aSignatureMadeBoldAsksBeforeLeaving() {
        RichTextSignatureActivity screen = signatures();
        Editable text = ((EditText) screen.findViewById(R.id.rich_signature_text)).getText();
        // SPAN_EXCLUSIVE_EXCLUSIVE over 0..length covers the whole existing text.
        text.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        screen.onBackPressed();

        assertFalse(screen.isFinishing());
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
    }

    /**
     * Unchecking the footer opens a confirmation DialogFragment; its confirmation button puts the
     * check back and keeps the footer enabled, while its dismiss button leaves it off and stores
     * it as disabled.
     */
    @Test
    public void turningTheFooterOffAsksAndIsStored() {
        RichTextSignatureActivity screen = signatures();
        CheckBox footer = (CheckBox) screen.findViewById(R.id.rich_signature_footer);
        footer.setChecked(false);
        // Idling commits the fragment transaction, so the dialog can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment question = (DialogFragment) screen.getSupportFragmentManager()
                .findFragmentByTag("signature_footer_confirmation");
        question.getView().findViewById(R.id.confirmationBtn).performClick();
        assertTrue(footer.isChecked());
        assertTrue(reread().isSignatureFooterEnabled());

        footer.setChecked(false);
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("signature_footer_confirmation"))
                .getView().findViewById(R.id.dismissBtn).performClick();
        assertFalse(footer.isChecked());
        assertFalse(reread().isSignatureFooterEnabled());
    }

    /**
     * The no-signature-on-reply setting is global in Blue rather than per account, so the test
     * reads its prior state first and accepts either direction.
     */
    @Test
    public void noSignatureOnReplyTogglesAndSaysSo() {
        RichTextSignatureActivity screen = signatures();
        boolean before = Blue.isNoSignatureForReply();
        assertTrue(shadowOf(screen).clickMenuItem(R.id.signature_on_reply));

        assertEquals(!before, Blue.isNoSignatureForReply());
        // The toast describes the new state: if replies were unsigned before, they are now sent
        // with a signature.
        assertEquals(before ? "Replies will be sent with a signature" : "Replies will be sent without a signature",
                ShadowToast.getTextOfLatestToast());
    }

    /**
     * With the only account deleted first, the screen finishes as soon as it starts and explains
     * why in a toast.
     */
    @Test
    public void withoutAccountsTheSignatureScreenCloses() {
        prefs.deleteAccount(account);
        RichTextSignatureActivity screen = signatures();

        assertTrue(screen.isFinishing());
        assertEquals("There is no account to edit a signature for", ShadowToast.getTextOfLatestToast());
    }
}
