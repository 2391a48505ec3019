/*
 * Base listener for account and folder changes: subclasses override onAccountUpdated and
 * onFoldersUpdated. The controller's onAccount and onFolders callbacks are forwarded to them.
 * While the listener is registered on the default EventBus, an AccountsUpdatedEvent makes it
 * report every stored account.
 */
package unnamed;

import android.content.Context;

import com.belroria.blue.BluePreferences;
import com.belroria.blue.infra.models.InfraFolder;

import de.greenrobot.event.EventBus;

/**
 * Told when an account or its folders change: the controller's account and folder reports, and, while
 * registered, each stored account when the engine's account list has been taken in.
 */
public class FolderListener extends ActionListener {

    public void onAccountUpdated(Account account) {
    }

    public void onFoldersUpdated(Account account, InfraFolder[] folders) {
    }

    @Override
    public void onAccount(Account account) {
        onAccountUpdated(account);
    }

    @Override
    public void onFolders(Account account, InfraFolder[] folders) {
        onFoldersUpdated(account, folders);
    }

    public void register(Context context) {
        // EventBus throws when a subscriber registers twice, so a repeated register call is
        // ignored.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void unregister(Context context) {
        EventBus.getDefault().unregister(this);
    }

    /**
     * The onEventBackgroundThread name makes EventBus deliver off the main thread, so overrides
     * must not touch views directly.
     */
    public void onEventBackgroundThread(AccountsUpdatedEvent event) {
        for (Account account : BluePreferences.getPreferences(AppHolder.getContext()).getAccounts()) {
            onAccountUpdated(account);
        }
    }
}
