/*
 * Keeps a pending country code and a handled flag in the app's BluePreferences, and checks codes
 * against a fixed list of five. Any method that gets a null Context uses AppHolder.getContext()
 * instead.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.belroria.blue.BluePreferences;

import java.util.Arrays;

public class DollyCountryCodes {

    private static final String PREF_DOLLY_CC = "dev_tools_dolly_cc";
    private static final String PREF_DOLLY_CC_HANDLED = "dolly_cc_handled";
    public static final String[] COUNTRY_CODES = { "de", "fr", "gb", "nl", "bg" };

    public static String[] parseCountryCodes(String countryCodesStr) {
        return null;
    }

    /**
     * Returns the stored code, or null if none is stored. When handled is true the key is removed,
     * so later calls return null until storeDollyCountryCode writes a new code.
     */
    public static String consumeDollyCountryCode(Context ctx, boolean handled) {
        if (ctx == null) ctx = AppHolder.getContext();
        SharedPreferences prefs = BluePreferences.getPreferences(ctx).getSharedPreferences();
        String countryCode = prefs.getString(PREF_DOLLY_CC, null);
        if (handled) {
            prefs.edit().remove(PREF_DOLLY_CC).apply();
        }
        return countryCode;
    }

    public static boolean isDollyCountryHandled(Context ctx) {
        if (ctx == null) ctx = AppHolder.getContext();
        return BluePreferences.getPreferences(ctx).getSharedPreferences().getBoolean(PREF_DOLLY_CC_HANDLED, false);
    }

    public static void applyStoredDollyCountryCode(Context ctx) {
        // Reading with handled=true clears the stored code, so each stored code is applied only
        // once.
        String cc = consumeDollyCountryCode(ctx, true);
        if (cc != null) {
            applyCountryCode(cc, true);
        }
    }

    public static void applyDollyCountryCode(String countryCode) {
        applyCountryCode(countryCode, false);
    }

    public static void applyCountryCode(String countryCode, boolean silent) {
        // Non-silent calls stop here once the handled flag is true. Silent calls skip that check.
        if (!silent && isDollyCountryHandled(AppHolder.getContext())) {
            return;
        }

        if (!isSupportedCountryCode(countryCode)) {
        }
    }

    public static boolean isSupportedCountryCode(String countryCode) {
        // The match is exact and case-sensitive, so "de" is supported but "DE" and null are not.
        return Arrays.asList(COUNTRY_CODES).contains(countryCode);
    }

    public static void storeDollyCountryCode(Context ctx, String countryCode) {
        if (ctx == null) ctx = AppHolder.getContext();
        // apply() saves the edit in the background without blocking the caller.
        BluePreferences.getPreferences(ctx).getSharedPreferences().edit().putString(PREF_DOLLY_CC, countryCode).apply();
    }

}
