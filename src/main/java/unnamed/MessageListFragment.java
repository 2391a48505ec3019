package unnamed;

import android.support.v4.app.Fragment;

/**
 * The list of conversations of a folder.
 */
public class MessageListFragment extends Fragment {

    /**
     * The columns of a list row, in the order {@link com.belroria.blue.infra.models.Conversation#getRow}
     * fills them.
     */
    public static final String[] COLUMNS = {
            "_id", "uid", "internal_date", "subject", "date", "sender_list", "to_list", "cc_list", "read",
            "flagged", "answered", "forwarded", "attachment_count", "folder_id", "preview", "thread_position",
            "account_uuid", "folder_name", "is_answered", "date_modified", "message_id", "local_attachment_count",
            "importance", "cluster_key", "attachment_type", "bcc_list", "cluster_id", "date_sent", "author",
            "c29", "c30", "cluster_id_2", "flags", "position", "date_flagged", "date_due", "c36", "thread_read",
            "thread_flagged", "message_key", "sort_key", "priority", "c42", "c43", "c44", "c45", "c46",
            "unread_count", "message_count", "total_count", "related_count", "attachment_missing"
    };
}
