package unnamed;

import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;

/**
 * The app's stored accounts as a whole.
 */
public class AccountManager {

    /**
     * The first stored account, else null.
     */
    public static Account2 getDefaultAccount() {
        return BluePreferences.getPreferences(Blue.app).getDefaultAccount();
    }
}
