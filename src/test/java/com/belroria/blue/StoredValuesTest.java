/*
 * Robolectric tests of values kept in preferences and of text lookup. They cover a Provider's
 * protocol messages stored as JSON under provider.<id>.protocolMessages, a country code that can
 * be consumed once, and Localizer preferring an override to the string resource.
 */
package com.belroria.blue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import unnamed.DollyCountryCodes;
import unnamed.Localizer;

/** Values read back from the preferences, and the texts looked up by key. */
@RunWith(RobolectricTestRunner.class)
public class StoredValuesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final BluePreferences prefs = BluePreferences.getPreferences(context);

    @Test
    public void providerReadsItsProtocolMessagesUnderItsOwnPrefix() {
        // For provider 42 the key is provider.42.protocolMessages; the strings imap and config map
        // to the IMAP and CONFIG constants.
        prefs.getSharedPreferences().edit().putString("provider.42.protocolMessages",
                "[{\"id\":7,\"protocol\":\"imap\",\"type\":\"config\",\"message\":\"Turn IMAP on\"}]").commit();
        Provider.ProtocolMessage message = new Provider(prefs, 42).getMessages()[0];
        assertEquals(7, message.id);
        assertEquals(Provider.PROTOCOL_TYPE.IMAP, message.protocol);
        assertEquals(Provider.MESSAGE_TYPE.CONFIG, message.type);
        // A provider with no stored key yields an empty array, so indexing [0] on it would throw.
        assertEquals(0, new Provider(prefs, 43).getMessages().length);
        // fromJson still fills protocol when every other key is absent.
        assertEquals(Provider.PROTOCOL_TYPE.SMTP,
                Provider.ProtocolMessage.fromJson("{\"protocol\":\"smtp\"}").protocol);
    }

    @Test
    public void countryCodeIsConsumedOnce() {
        // Consuming with false leaves the code in place. Consuming with true returns it and
        // removes it, even with a null context, so the third read finds nothing.
        DollyCountryCodes.storeDollyCountryCode(context, "fr");
        assertEquals("fr", DollyCountryCodes.consumeDollyCountryCode(context, false));
        assertEquals("fr", DollyCountryCodes.consumeDollyCountryCode(null, true));
        assertNull(DollyCountryCodes.consumeDollyCountryCode(context, true));
    }

    @Test
    public void localizerPrefersAnOverrideToTheResource() {
        Localizer localizer = Localizer.getInstance();
        assertEquals("My shares", localizer.getString("my_shares", R.string.my_shares));
        // Overrides are keyed by the resource's name. The finally restores an empty map because
        // Localizer is a shared singleton that later tests also use.
        localizer.setOverrides(Collections.singletonMap("my_shares", "Shared by me"));
        try {
            assertEquals("Shared by me", localizer.getString("my_shares", R.string.my_shares));
            // getFormattedString fills the app name into the signature_title_v2 text, here giving
            // "Signature of Blue".
            assertEquals("Signature of Blue",
                    localizer.getFormattedString("signature_title_v2", R.string.signature_title_v2, localizer.getAppName()));
        } finally {
            localizer.setOverrides(Collections.<String, String>emptyMap());
        }
    }
}
