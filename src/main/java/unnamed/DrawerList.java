/*
 * Contract between the drawer's account list and its listeners. Only getSelectedAccount must be
 * implemented; the other callbacks default to doing nothing.
 */
package unnamed;

/**
 * The drawer's list of accounts, as those who listen to it see it.
 */
public interface DrawerList {

    /**
     * Told of the account list: the item chosen in it, and asked which account is selected.
     */
    interface Listener {

        /**
         * The only abstract method: every listener must report the selected account.
         */
        Account getSelectedAccount();

        /**
         * An item of the list was chosen.
         */
        default void onMessageChanged(DrawerItem item) {
        }

        default void onAccountSwitched() {
        }

        default void onDrawerOpened() {
        }

        /**
         * A null default means this listener follows no drawer.
         */
        default DrawerListener getDrawerListener() {
            return null;
        }
    }

    /**
     * Follows the drawer as it opens and closes.
     */
    interface DrawerListener {
    }
}
