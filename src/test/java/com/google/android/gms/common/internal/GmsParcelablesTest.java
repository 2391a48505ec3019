/*
 * Robolectric tests check Play Services parcelables and the sign-in button. roundTrip writes each
 * value to a Parcel, rewinds it and reads a copy back through the class's public static CREATOR,
 * found by reflection. The test then compares the copy's fields and accessors with the values
 * given to the constructor. The second test sets the button up with different argument pairs and
 * checks its text, its minimum height and an unknown colour scheme.
 */
package com.google.android.gms.common.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.accounts.Account;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.base.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.stats.WakeLockEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The Play Services parcelables read back what they write, and the sign-in button styles itself. */
@RunWith(RobolectricTestRunner.class)
public class GmsParcelablesTest {

    /**
     * Rewinding the data position is required because writing leaves it at the end, and reading
     * from there would find no data. getField only finds a public CREATOR; without one the
     * reflection throws and the test fails.
     */
    private static <T extends Parcelable> T roundTrip(T value) throws Exception {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        @SuppressWarnings("unchecked")
        Parcelable.Creator<T> creator = (Parcelable.Creator<T>) value.getClass().getField("CREATOR").get(null);
        return creator.createFromParcel(parcel);
    }

    @Test
    public void eachParcelableComesBackFromItsParcel() throws Exception {
        // The same account, scopes, features and extras are reused so the copies can be compared
        // with the originals by equality.
        Account account = new Account("ann@example.com", "com.example");
        Scope[] scopes = {new Scope("email")};
        Feature[] features = {new Feature("sync", 3)};
        Bundle extras = new Bundle();
        extras.putString("k", "v");

        // The expected values are the arguments in the matching constructor positions; the second
        // null argument must read back as null and the final true as true.
        GetServiceRequest request = roundTrip(new GetServiceRequest(4, 9, 7, "com.belroria.blue", null, scopes,
                extras, account, features, null, true));
        assertEquals(9, request.i);
        assertEquals(7, request.j);
        assertEquals("com.belroria.blue", request.k);
        assertArrayEquals(scopes, request.m);
        assertEquals("v", request.n.getString("k"));
        assertEquals(account, request.o);
        assertArrayEquals(features, request.p);
        assertNull(request.q);
        assertTrue(request.r);

        // The copy must still hold the given account and the number 5; the test also expects 2 in
        // h.
        ResolveAccountRequest resolve = roundTrip(new ResolveAccountRequest(account, 5, null));
        assertEquals(2, resolve.h);
        assertEquals(account, resolve.k());
        assertEquals(5, resolve.c());

        // The connection result's error code must survive the parcel, and the two booleans must
        // keep their order: true, then false.
        ResolveAccountResponse response = roundTrip(new ResolveAccountResponse(1, null,
                new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED), true, false));
        assertEquals(ConnectionResult.SIGN_IN_REQUIRED, response.d().getErrorCode());
        assertTrue(response.e());
        assertEquals(false, response.f());

        SignInButtonConfig config = roundTrip(new SignInButtonConfig(1, 2, 0, scopes));
        assertEquals(2, config.c());
        assertArrayEquals(scopes, config.e());

        // The bundle's entries and the features array must both come back from the parcel.
        zzb withFeatures = roundTrip(new zzb(extras, features));
        assertEquals("v", withFeatures.h.getString("k"));
        assertArrayEquals(features, withFeatures.i);

        // The test expects f() to give the given values separated by tabs, with the list joined by
        // a comma. The "host" string and the 60000 and 20 values are not expected in it.
        WakeLockEvent event = roundTrip(new WakeLockEvent(1000L, 7, "sync", 42, Arrays.asList("a", "b"), "host",
                60000L, 3, "com.belroria.blue", "Caller", 0.5f, 20L, "main", true));
        assertEquals(7, event.c());
        assertEquals(1000L, event.d());
        assertEquals("\tsync\t42\ta,b\t3\tcom.belroria.blue\tCaller\t0.5\tmain\ttrue", event.f());
    }

    @Test
    public void signInButtonTakesTheLabelAndSizeOfItsButtonSize() {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        SignInButtonImpl button = new SignInButtonImpl(RuntimeEnvironment.getApplication());
        button.a(resources, 1, 0);
        assertEquals(resources.getString(R.string.common_signin_button_text_long), button.getText().toString());
        // The expected height is 48 dp rounded to whole pixels: at density 1.5, 72 + 0.5 truncates
        // to 72.
        assertEquals((int) (resources.getDisplayMetrics().density * 48 + 0.5f), button.getMinHeight());
        // With the second argument pair the button is expected to show no text.
        button.a(resources, 2, 2);
        assertEquals("", button.getText().toString());
        try {
            // Colour scheme 3 must be rejected with an IllegalStateException naming the scheme;
            // fail() catches the case where nothing is thrown.
            button.a(resources, 0, 3);
            fail();
        } catch (IllegalStateException expected) {
            assertEquals("Unknown color scheme: 3", expected.getMessage());
        }
    }
}
