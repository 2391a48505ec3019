/*
 * Covers the What's New screens and the upgrade screen. The HTML and image What's New activities
 * and the dark theme page each show their content and finish on close. UpgradeActivity hosts an
 * OnboardingFragment whose WebView page calls back through a script bridge. The fragment answers
 * the page's init only once the databases are current. During an upgrade the screen therefore
 * refuses back and waits for DatabaseUpgradeService to finish, and only then lets the user go on
 * to Accounts.
 */
package com.belroria.blue.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.belroria.blue.Blue;
import com.belroria.blue.R;
import com.belroria.blue.activity.about.DarkThemeAboutActivity;
import com.belroria.blue.service.DatabaseUpgradeService;

import org.json.JSONArray;

import java.io.ByteArrayInputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowWebView;

import de.greenrobot.event.EventBus;
import pl.droidsonroids.gif.GifImageView;
import unnamed.Analytics;
import unnamed.OnboardingFragment;
import unnamed.OptimizationProgressEvent;

/** The What's New screens, and the upgrade screen with the database upgrade it waits for. */
@RunWith(RobolectricTestRunner.class)
public class WhatsNewScreensTest {

    /**
     * Robolectric's application for the current test; it is the context for intents, the package
     * manager and started services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Looks up the onboarding fragment by its tag and returns its WebView's shadow. This only
     * works after the fragment transaction has run, which is why callers idle first.
     */
    private static ShadowWebView pageOf(UpgradeActivity screen) {
        OnboardingFragment fragment = (OnboardingFragment) screen.getSupportFragmentManager()
                .findFragmentByTag(OnboardingFragment.TAG);
        return shadowOf(fragment.webView);
    }

    @Test
    public void whatsNewShowsItsHtmlAndCloseFinishes() {
        Intent intent = new Intent(app, WhatsNewActivity.class)
                .putExtra("html", "<p>Now with folders</p>").putExtra("base_url", "file:///android_asset/");
        WhatsNewActivity screen = Robolectric.buildActivity(WhatsNewActivity.class, intent).setup().get();
        // The html extra reaches loadDataWithBaseURL unchanged.
        assertEquals("<p>Now with folders</p>", shadowOf(screen.webView).getLastLoadDataWithBaseURL().data);

        ((ViewGroup) screen.webView.getParent()).getChildAt(1).performClick();
        // The close control is the second child of the WebView's parent. Closing finishes the
        // screen and logs the base URL, a source string and two fields the test expects to be 0.
        assertTrue(screen.isFinishing());
        assertTrue(Analytics.getRecorded().contains("logWhatsNewClose[file:///android_asset/, android_ui, 0, 0]"));
    }

    /** GIF decoding is native Android code, which the JVM can't load: the loading GIF stays unset. */
    @Implements(GifImageView.class)
    public static class ShadowGifImageView extends ShadowView {
        /**
         * Empty body: setting a resource does nothing, so no native decoder is ever loaded.
         */
        @Implementation
        protected void setImageResource(int resId) {
        }
    }

    @Test
    @Config(shadows = ShadowGifImageView.class, instrumentedPackages = "pl.droidsonroids.gif")
    public void imageWhatsNewCloseFinishes() {
        // Runs with the shadow above and with the gif package instrumented, so that Robolectric
        // can put the shadow in place of the library class.
        WhatsNewNonHTMLActivity screen = Robolectric.buildActivity(WhatsNewNonHTMLActivity.class).setup().get();
        TextView close = (TextView) screen.findViewById(R.id.skip_button);
        assertEquals("Close", close.getText().toString());
        close.performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void darkThemePageShowsAndCloseFinishes() {
        DarkThemeAboutActivity screen = Robolectric.buildActivity(DarkThemeAboutActivity.class).setup().get();
        assertEquals("Dark theme", ((TextView) screen.findViewById(R.id.whats_new_title)).getText().toString());
        assertEquals("Blue now comes in a dark theme, easier on the eyes at night.",
                ((TextView) screen.findViewById(R.id.whats_new_text)).getText().toString());
        screen.findViewById(R.id.whats_new_close).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void whatsNewModeShowsFiveSlidesAndDoneLeaves() throws Exception {
        // Marks the databases current, so below the fragment answers the page's init at once.
        Blue.setDatabasesUpToDate();
        // whats_new selects the five What's New slides, and screen position 2 becomes the page's
        // startSlide.
        Intent intent = new Intent(app, UpgradeActivity.class).putExtra("whats_new", true).putExtra("whats_new_open_screen_pos", 2);
        ActivityController<UpgradeActivity> controller = Robolectric.buildActivity(UpgradeActivity.class, intent).setup();
        UpgradeActivity screen = controller.get();
        idle();
        OnboardingFragment fragment = (OnboardingFragment) screen.getSupportFragmentManager()
                .findFragmentByTag(OnboardingFragment.TAG);
        JSONArray slides = new JSONArray(fragment.slidesJson);
        assertEquals(5, slides.length());
        assertEquals("Everywhere", slides.getJSONObject(4).getString("title"));
        // Only the last slide, index 4, offers Done.
        assertTrue(slides.getJSONObject(4).getBoolean("showDoneButton"));
        assertTrue(fragment.buildInitScript().contains("window.onboarding_v2.startSlide=2;"));
        ShadowWebView page = pageOf(screen);
        assertEquals("file:///android_asset/onboarding/index.html", page.getLastLoadedUrl());

        // With the databases current, the page's init is answered at once.
        OnboardingFragment.JsBridge bridge = (OnboardingFragment.JsBridge) page.getJavascriptInterface("AndroidInterface");
        bridge.initDone("init");
        idle();
        // The reply is a JSON string passed inside JavaScript, so its quotes are escaped twice,
        // once in the JSON and once more in the Java literal.
        assertTrue(page.getLastEvaluatedJavascript(), page.getLastEvaluatedJavascript()
                .startsWith("window.receivedNativeResponse(\"{\\\"op_id\\\":\\\"init\\\""));

        // A progress event on the default EventBus updates the screen's snackbar: 42 with false
        // gives "Optimizing 42%".
        EventBus.getDefault().post(new OptimizationProgressEvent(42, false));
        assertEquals("Optimizing 42%", ((TextView) screen.snackbar.getView().findViewById(R.id.snackbar_text)).getText().toString());

        // Done from slide "4" finishes the screen, and in What's New mode no other screen is
        // started.
        bridge.onClickDone("4");
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
        controller.pause();
    }

    @Test
    public void anUpgradeHoldsTheScreenUntilTheDatabasesAreCurrent() throws Exception {
        // Edits the package's versionCode through Robolectric to make the databases stale: they
        // are upgraded at 6000, then the build claims 6001.
        PackageInfo build = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        build.versionCode = 6000;
        Robolectric.buildService(DatabaseUpgradeService.class).create().get().upgradeDatabases();
        build.versionCode = 6001;
        // Databases upgraded for 6000 count as out of date once the build reports 6001.
        assertFalse(Blue.areDatabasesUpToDate());

        ActivityController<UpgradeActivity> controller = Robolectric.buildActivity(UpgradeActivity.class,
                new Intent(UpgradeActivity.UPGRADE_INTENT_ACTION, null, app, UpgradeActivity.class)).setup();
        UpgradeActivity screen = controller.get();
        idle();
        OnboardingFragment fragment = (OnboardingFragment) screen.getSupportFragmentManager()
                .findFragmentByTag(OnboardingFragment.TAG);
        JSONArray slides = new JSONArray(fragment.slidesJson);
        // In upgrade mode there is a single slide.
        assertEquals(1, slides.length());
        // The portrait picture, in this portrait screen.
        String image = slides.getJSONObject(0).getString("slideImage");
        // The slide image is a data URI. The part after its first comma is base64-decoded into a
        // Bitmap, and the taller-than-wide check confirms the portrait variant was chosen.
        Bitmap picture = BitmapFactory.decodeStream(new ByteArrayInputStream(
                Base64.decode(image.substring(image.indexOf(',') + 1), Base64.DEFAULT)));
        assertTrue(picture.getHeight() > picture.getWidth());
        // Opening the screen starts the upgrade service.
        assertEquals(DatabaseUpgradeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Back is refused while the upgrade is pending.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());

        ShadowWebView page = pageOf(screen);
        ((OnboardingFragment.JsBridge) page.getJavascriptInterface("AndroidInterface")).initDone("init");
        idle();
        // With the databases stale, the page's init gets no answer yet.
        assertNull(page.getLastEvaluatedJavascript());

        // Running the upgrade completes it, and idling delivers the held answer to the page.
        Robolectric.buildService(DatabaseUpgradeService.class).create().get().upgradeDatabases();
        idle();
        assertTrue(Blue.areDatabasesUpToDate());
        assertTrue(page.getLastEvaluatedJavascript().startsWith("window.receivedNativeResponse("));
        // Once the databases are current, back finishes the screen and starts Accounts.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertEquals(Accounts.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        controller.pause();
    }
}
