/*
 * Turns a conversation list view from the engine into a MatrixCursor with one row per item, built
 * once when constructed. It keeps the source view so the item under the current cursor position
 * can be fetched back as an engine item or a local message.
 */
package unnamed;

import android.database.MatrixCursor;

import com.belroria.blue.infra.InfraUtils;
import com.belroria.blue.infra.models.ConversationListView;
import com.belroria.blue.infra.models.InfraItem;
import com.belroria.blue.infra.models.InfraListView;

/**
 * A conversation list as list rows ({@link MessageListFragment#COLUMNS}), one a conversation, that also
 * gives the conversation under each row.
 */
public class InfraCursor extends MatrixCursor {
    public final ConversationListView listView;

    public InfraCursor(ConversationListView listView) {
        // Uses the number of items as the initial row capacity; this cursor never adds rows after
        // construction.
        super(MessageListFragment.COLUMNS, listView.items.length);
        this.listView = listView;
        // The folderId is used both to pick the store and as the folder name to find in it; each
        // item builds its row against that one folder.
        LocalFolderStore.LocalFolder folder = InfraUtils.getStore(listView.folderId).findFolderByName(listView.folderId);
        for (int i = 0; i < listView.items.length; i++) {
            addRow(listView.items[i].getRow(folder));
        }
    }

    public InfraItem getItem() {
        // Depends on the cursor's current position, so move the cursor to the row before calling
        // this or the two methods below.
        return listView.getInfraItem(getPosition());
    }

    public InfraListView getListView() {
        return listView;
    }

    public LocalFolderStore.LocalMessage getLocalMessage() {
        return getItem().toLocalMessage();
    }
}
