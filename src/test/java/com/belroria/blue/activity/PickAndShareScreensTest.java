/*
 * Drives two screens under Robolectric and checks what each hands back: the address picker, which
 * gets a contact in its intent, and the shares page, whose embedded page talks to the activity
 * through a registered script interface. Each test builds its activity with setup(), acts on a
 * view or on the bridge, then reads the result, toast or evaluated script from Robolectric
 * shadows.
 */
package com.belroria.blue.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import com.belroria.blue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import unnamed.ContactEntry;

/** Picking one address of a contact, and the shares page with its script bridge. */
@RunWith(RobolectricTestRunner.class)
public class PickAndShareScreensTest {

    @Test
    public void tappingAnAddressReturnsIt() {
        ContactEntry contact = new ContactEntry();
        contact.name = "Anna";
        contact.addresses = new String[]{"anna@home.example", "anna@work.example"};
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EmailAddressList.class)
                .putExtra("contact", contact);
        EmailAddressList screen = Robolectric.buildActivity(EmailAddressList.class, intent).setup().get();
        ListView list = screen.getListView();
        assertEquals("Anna", screen.getTitle().toString());
        assertEquals(2, list.getAdapter().getCount());

        // Position 1 with id 1 is the second row, so the tap must yield the work address rather
        // than the home one.
        list.performItemClick(null, 1, 1);

        // The result code, the result extra and the toast all carry the tapped address, and one
        // tap is enough for the screen to finish by itself.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("anna@work.example", shadowOf(screen).getResultIntent().getStringExtra("emailAddress"));
        assertEquals("anna@work.example", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withoutAContactTheListCloses() {
        // With no "contact" extra, the screen is expected to finish during setup rather than show
        // an empty list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EmailAddressList.class);
        assertTrue(Robolectric.buildActivity(EmailAddressList.class, intent).setup().get().isFinishing());
    }

    @Test
    public void sharesPageGetsTheListWhenItsScriptIsReady() {
        ShareWebViewActivity screen = Robolectric.buildActivity(ShareWebViewActivity.class).setup().get();
        assertEquals("My shares", screen.getSupportActionBar().getTitle().toString());
        ShadowWebView web = shadowOf((WebView) screen.findViewById(R.id.share_web_view));
        assertEquals("file:///android_asset/show_my_shares/show_my_shares_index.html", web.getLastLoadedUrl());

        ((ShareWebViewActivity.ShareClientInterface) web.getJavascriptInterface("ShareClientInterface")).jsReady();
        // jsReady is called straight on the registered bridge object, as the page would call it.
        // Idling the main looper runs what the bridge posted to the UI thread; before that, no
        // script has been evaluated.
        shadowOf(Looper.getMainLooper()).idle();

        String script = web.getLastEvaluatedJavascript();
        // Passing the script as the message makes a failed assert print the whole of it.
        assertTrue(script, script.startsWith("showMyShares.init({\"myShareList\":[{\"subject\":"));
        assertTrue(script, script.contains("Celebrate the 50th anniversary of Apollo 11"));
    }
}
