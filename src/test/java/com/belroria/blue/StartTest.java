/*
 * Robolectric tests of startup. They cover the launcher Accounts listing stored accounts or an
 * empty state, and the first start that goes through onboarding and a database upgrade before the
 * launcher becomes the entry. They also cover the application class restoring saved settings in
 * onCreate, and accounts with identities kept in shared preferences. Tests that should skip
 * onboarding call Blue.setDatabasesUpToDate first.
 */
package com.belroria.blue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belroria.blue.activity.Accounts;
import com.belroria.blue.activity.UpgradeActivity;
import com.belroria.blue.service.DatabaseUpgradeService;

import org.json.JSONArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import unnamed.Account;
import unnamed.AppHolder;
import unnamed.Identity;
import unnamed.OnboardingFragment;

/** The start: the Application, the settings and account store, the launcher. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Starts Accounts with the real launcher intent through the full setup lifecycle, so any
     * redirect it makes while starting has already happened.
     */
    private static Accounts launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.belroria.blue");
        ActivityController<Accounts> controller = Robolectric.buildActivity(Accounts.class, launcher);
        return controller.setup().get();
    }

    /**
     * Creates an account, persists it in the same shared preferences the app reads, and returns
     * the in-memory object.
     */
    static Account storeAccount(String email, String description) {
        BluePreferences prefs = BluePreferences.getPreferences(RuntimeEnvironment.getApplication());
        Account account = prefs.newAccount();
        account.setEmail(email);
        account.setDescription(description);
        account.save(prefs);
        return account;
    }

    @Test
    public void launcherListsTheStoredAccounts() {
        Blue.setDatabasesUpToDate();
        storeAccount("anna@example.com", "Work");
        storeAccount("ben@example.com", null);
        Accounts accounts = launch();
        ListView list = accounts.getListView();
        // Items appear in storage order. An account with a description is shown by that
        // description, and one without falls back to its email, as item 1 shows.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Work", list.getAdapter().getItem(0));
        assertEquals("ben@example.com", list.getAdapter().getItem(1));
        assertEquals(View.GONE, accounts.findViewById(android.R.id.empty).getVisibility());
    }

    @Test
    public void launcherWithNoAccountShowsTheEmptyState() {
        Blue.setDatabasesUpToDate();
        Accounts accounts = launch();
        TextView empty = (TextView) accounts.findViewById(android.R.id.empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("No accounts yet", empty.getText().toString());
    }

    @Test
    public void aFreshStartShowsTheOnboardingAndAfterDoneTheLauncherFromThenOn() throws Exception {
        // Without setDatabasesUpToDate this is a first start, so the launcher finishes itself and
        // starts another activity.
        Accounts first = launch();
        assertTrue(first.isFinishing());
        // The intent the launcher started is replayed into a real UpgradeActivity, so the
        // onboarding checked here is the one the app would show.
        ActivityController<UpgradeActivity> controller = Robolectric.buildActivity(UpgradeActivity.class,
                shadowOf(first).getNextStartedActivity()).setup();
        UpgradeActivity upgrade = controller.get();
        OnboardingFragment onboarding = (OnboardingFragment) upgrade.getSupportFragmentManager()
                .findFragmentByTag(OnboardingFragment.TAG);
        assertEquals(5, new JSONArray(onboarding.slidesJson).length());
        // The bridge is looked up under the same name WebViewFragment registers, and its methods
        // are called directly in place of the page's scripts.
        OnboardingFragment.JsBridge page = (OnboardingFragment.JsBridge) shadowOf(onboarding.webView)
                .getJavascriptInterface("AndroidInterface");
        // The page reporting init is what starts DatabaseUpgradeService, which the next assertion
        // checks.
        page.initDone("init");
        assertEquals(DatabaseUpgradeService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        // The service is created and run by hand because Robolectric only records a started
        // service. Idling the main looper then delivers whatever the upgrade posted there.
        Robolectric.buildService(DatabaseUpgradeService.class).create().get().upgradeDatabases();
        shadowOf(Looper.getMainLooper()).idle();

        // Done is pressed from the page after the upgrade; it finishes the onboarding and starts
        // Accounts.
        page.onClickDone("4");
        assertTrue(upgrade.isFinishing());
        assertEquals(Accounts.class.getName(), shadowOf(upgrade).getNextStartedActivity().getComponent().getClassName());
        // Calling onCreate again on the same application serves as a restart. The next launch
        // staying on Accounts and starting nothing shows the finished state was stored.
        controller.pause();
        ((Blue) RuntimeEnvironment.getApplication()).onCreate();
        Accounts next = launch();
        assertFalse(next.isFinishing());
        assertNull(shadowOf(next).getNextStartedActivity());
    }

    @Test
    public void applicationIsBlueAndASavedSettingIsReadAtTheNextStart() {
        Blue blue = (Blue) RuntimeEnvironment.getApplication();
        // Blue.app and AppHolder's context are already set by the time the test body runs, because
        // both are filled while the application starts.
        assertEquals(blue, Blue.app);
        assertEquals(blue.getApplicationContext(), AppHolder.getContext());
        assertTrue(Blue.isShowNotificationPromoAlertDialog());
        Blue.setShowNotificationPromoAlertDialog(false);
        Blue.setOnWebReadyResult("ready");
        android.content.SharedPreferences.Editor editor =
                BluePreferences.getPreferences(blue).getSharedPreferences().edit();
        // Blue.save writes the static settings into an editor that the test commits. The values
        // are then reset in memory, so only onCreate can bring back false and "ready".
        Blue.save(editor);
        editor.commit();
        Blue.setShowNotificationPromoAlertDialog(true);
        Blue.setOnWebReadyResult(null);

        blue.onCreate();

        assertFalse(Blue.isShowNotificationPromoAlertDialog());
        assertEquals("ready", Blue.getOnWebReadyResult());
    }

    @Test
    public void accountsAndTheirIdentitiesSurviveARestartAndDeletion() {
        BluePreferences prefs = BluePreferences.getPreferences(RuntimeEnvironment.getApplication());
        Account first = storeAccount("a@example.com", "A");
        Account second = storeAccount("b@example.com", "B");
        Identity identity = new Identity();
        identity.setEmail("alias@example.com");
        identity.setSignatureUse(true);
        second.getIdentities().add(identity);
        second.save(prefs);

        // A new Account built from the uuid reads everything back from preferences rather than
        // from the cached object.
        Account reread = new Account(prefs, second.getUuid());
        assertEquals("b@example.com", reread.getEmail());
        assertEquals(1, reread.getIdentities().size());
        assertEquals("alias@example.com", reread.getIdentities().get(0).getEmail());
        assertTrue(reread.getIdentities().get(0).getSignatureUse());

        // Deleting removes the uuid from the accountUuids list, which leaves only the second's
        // uuid, and removes keys prefixed with the uuid, such as uuid.email.
        prefs.deleteAccount(first);
        assertNull(prefs.getAccount(first.getUuid()));
        assertNotNull(prefs.getAccount(second.getUuid()));
        assertEquals(second.getUuid(), prefs.getSharedPreferences().getString("accountUuids", null));
        assertNull(prefs.getSharedPreferences().getString(first.getUuid() + ".email", null));
    }
}
