/*
 * Returns a new MAIN intent with the LAUNCHER category, aimed explicitly at the Accounts activity
 * through the context given to the constructor.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.belroria.blue.activity.Accounts;

/**
 * Builds the intent that opens the app where it starts: its launcher screen.
 */
public class ShareIntentBuilder {

    private final Context context;

    public ShareIntentBuilder(Context context) {
        this.context = context;
    }

    public Intent build() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(context, Accounts.class);
    }
}
