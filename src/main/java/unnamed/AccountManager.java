package unnamed;

import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;

import java.util.List;

/**
 * The app's stored accounts as a whole.
 */
public class AccountManager {

    /**
     * The first stored account, else null.
     */
    public static Account2 getDefaultAccount() {
        List<Account2> accounts = BluePreferences.getPreferences(Blue.app).getAccounts();
        return accounts.isEmpty() ? null : accounts.get(0);
    }
}
