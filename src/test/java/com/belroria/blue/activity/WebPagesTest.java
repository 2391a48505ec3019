/*
 * Tests the in-app browser activity, which takes its URL from the intent data and its options from
 * extras, and routes taps on links through its WebViewClient. Ordinary links load in the same view
 * and mailto links start compose. A deep link relaunches the screen over the accounts screen
 * before framing the page, and install referrers are accepted only from some hosts. Recreation
 * must not change the loaded URL.
 */
package com.belroria.blue.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.belroria.blue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import unnamed.Analytics;

/** The in-app browser: pages, links, the announcements page, install referrers; and compose from a mailto link. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    /**
     * Builds a launch intent with the page URL as intent data; callers chain extras onto it.
     */
    private static Intent page(String url) {
        return new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).setData(Uri.parse(url));
    }

    /**
     * Returns the Robolectric shadow of the screen's WebView, which records the last URL, data and
     * script it was given.
     */
    private static ShadowWebView webOf(WebViewActivity screen) {
        return shadowOf((WebView) screen.findViewById(R.id.webview_custom));
    }

    @Test
    public void loadsTheGivenPageAndAMailtoLinkOpensCompose() {
        WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class,
                page("https://pages.example/help").putExtra("TITLE", "Help")).setup().get();
        ShadowWebView web = webOf(screen);
        assertEquals("Help", screen.getSupportActionBar().getTitle().toString());
        assertEquals("https://pages.example/help", web.getLastLoadedUrl());

        WebView view = (WebView) screen.findViewById(R.id.webview_custom);
        // True means the client handled the link itself: the page stays as it was and a compose
        // activity is started instead.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view,
                "mailto:anna@home.example?cc=bob@home.example&subject=Hello&body=See%20you"));
        assertEquals("https://pages.example/help", web.getLastLoadedUrl());
        Intent compose = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, compose.getAction());
        assertEquals(MessageCompose.class.getName(), compose.getComponent().getClassName());

        // Feeding the started intent to a real MessageCompose checks mailto parsing end to end:
        // to, cc, subject, and the body with %20 turned into a space.
        MessageCompose composer = Robolectric.buildActivity(MessageCompose.class, compose).setup().get();
        assertEquals("anna@home.example", composer.to.getText().toString());
        assertEquals("bob@home.example", composer.cc.getText().toString());
        assertEquals("Hello", composer.subject.getText().toString());
        assertEquals("See you", composer.body.getText().toString());
        // Focus is expected on the subject field, not on the recipients.
        assertTrue(composer.subject.hasFocus());

        // Any other link loads once, in this view.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, "https://pages.example/next"));
        assertEquals("https://pages.example/next", web.getLastLoadedUrl());
    }

    @Test
    public void theLocaleIsAddedOnceAlsoAfterRecreation() {
        // The locale extra "iw" is expected to show up as the path suffix "/he".
        ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class,
                page("https://pages.example/faq").putExtra("EXTRA_LOCALE", "iw")).setup();
        assertEquals("https://pages.example/faq/he", webOf(controller.get()).getLastLoadedUrl());

        // After recreate the URL must be the same, ending in one "/he", not a second suffix added
        // to the first.
        controller.recreate();
        assertEquals("https://pages.example/faq/he", webOf(controller.get()).getLastLoadedUrl());
    }

    @Test
    public void announcementsShowTheAssetPageAndLogTheTitleOfATappedLink() {
        // With this title the screen shows local content instead of the given URL: HTML loaded
        // with an asset base URL.
        WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class,
                page("https://pages.example/").putExtra("TITLE", "Announcements")).setup().get();
        ShadowWebView web = webOf(screen);
        assertEquals("file:///android_asset/announcements", web.getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("mbar_title"));

        // A desktop Facebook link is opened as the mobile one, outside the app.
        web.getWebViewClient().shouldOverrideUrlLoading((WebView) screen.findViewById(R.id.webview_custom),
                "https://www.facebook.com/ExamplePage/");
        // The analytics stub records calls as strings. The logged URL is the rewritten mobile one,
        // and the second field is the link's title taken from the page.
        assertTrue(Analytics.getRecorded().contains(
                "logLinkClick[https://m.facebook.com/ExamplePage/, Follow us on Facebook]"));
    }

    @Test
    public void aDeepLinkOpensOverTheAccountsInAFrame() {
        // An ACTION_VIEW launch of this link does not load it directly.
        Intent link = page("https://s.app.example/ws/abc").setAction(Intent.ACTION_VIEW);
        WebViewActivity first = Robolectric.buildActivity(WebViewActivity.class, link).setup().get();
        // The first instance finishes after starting two activities. The two
        // getNextStartedActivity calls return the relaunch intent with the backstack flag first,
        // then Accounts.
        assertTrue(first.isFinishing());
        Intent again = shadowOf(first).getNextStartedActivity();
        assertTrue(again.getBooleanExtra("HANDLED_DEEP_LINK_BACKSTACK", false));
        assertEquals(Accounts.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        // With the flag set, the relaunched screen frames the link instead of redirecting again,
        // and the framed URL gains "?hb=1".
        WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, again).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The page goes in through loadData as HTML with a src attribute, so getLastLoadedUrl
        // would not show it.
        assertTrue(webOf(screen).getLastLoadData().data.contains("src='https://s.app.example/ws/abc?hb=1'"));
    }

    @Test
    public void installReferrers() {
        // Setting the flag up front takes the referrer path without the deep link redirect.
        Intent foreign = new Intent("action_install_referrer", null, RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("HANDLED_DEEP_LINK_BACKSTACK", true)
                .putExtra("referrer", "https://elsewhere.example/ws/abc");
        // A referrer on another host is refused: the screen finishes and nothing is loaded.
        WebViewActivity refused = Robolectric.buildActivity(WebViewActivity.class, foreign).setup().get();
        assertTrue(refused.isFinishing());
        assertNull(webOf(refused).getLastLoadedUrl());

        // Copies the intent and replaces only the referrer with one on an accepted host. The
        // expected src ends in F where the referrer ended in P, so the referrer is rewritten
        // before it is framed.
        Intent allowed = new Intent(foreign).putExtra("referrer", "https://s.mail-one.example/ws/abcP");
        WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, allowed).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(webOf(screen).getLastLoadData().data.contains("src='https://s.mail-one.example/ws/abcF'"));
    }
}
