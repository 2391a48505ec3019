/*
 * Saves SMS verification data in a private SharedPreferences file named "SmsVerification". The
 * phone number is stored as a string and the country zip as an int. Both setters save with
 * commit().
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class SmsVerificationStore {

    public static String getPhoneNumber(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("SmsVerification", Context.MODE_PRIVATE);
        // If no number has been saved, this returns an empty string instead of null.
        return preferences.getString("PhoneNumber", "");
    }

    public static void setPhoneNumber(Context context, String phoneNumber) {
        SharedPreferences preferences = context.getSharedPreferences("SmsVerification", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString("PhoneNumber", phoneNumber);
        // commit() writes to disk on the calling thread before returning, unlike apply().
        editor.commit();
    }

    public static void setCountryZip(Context context, int countryZip) {
        SharedPreferences preferences = context.getSharedPreferences("SmsVerification", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putInt("CountryZip", countryZip);
        editor.commit();
    }
}
