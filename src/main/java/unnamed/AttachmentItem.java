/*
 * Carries one attachment's list-row data as fields set once in the constructor. messageUid,
 * accountUuid and attachmentKey take the attachMessageId, attachAccountId and attachKeyId
 * arguments, not messageId. getPreviewKey gives the content path, which is the key
 * AttachmentHandler's loadPreview and openAttachment expect. open and close only flip opened; they
 * start and stop nothing themselves.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import java.io.File;

/**
 * An attachment as a message's attachment list shows it: its name, file and kind, its size, the message
 * and account it is of, and whether its file is on the device yet (content is the file's path). open
 * and close tell whether it is being shown.
 */
public class AttachmentItem {
    public final long attachmentId;
    public final String fileName;
    public final FileIconType fileIconType;
    public final long size;
    public final String name;
    public final String content;
    public final String messageUid;
    public final String accountUuid;
    public final String attachmentKey;
    public final boolean local;
    /**
     * The only mutable field, changed only by open and close.
     */
    public boolean opened;

    public AttachmentItem(long messageId, String fileName, FileIconType fileIconType, String fileSize, long attachmentId,
                          long size, String name, boolean hasAccess, boolean isMessage, String content, String recipientName,
                          String confidentialTitle, String confidentialMsg, String subTitle, Activity activity,
                          String attachMessageId, String attachAccountId, String attachKeyId) {
        this.attachmentId = attachmentId;
        this.fileName = fileName;
        this.fileIconType = fileIconType;
        this.size = size;
        this.name = name;
        this.content = content;
        this.messageUid = attachMessageId;
        this.accountUuid = attachAccountId;
        this.attachmentKey = attachKeyId;
        // Checked once, at construction. A file that appears later, for example after a download,
        // leaves local false until a new item is built.
        this.local = content != null && new File(content).exists();
    }

    public long getId() {
        return attachmentId;
    }

    public String getPreviewKey() {
        // The same file path held in content, null when the attachment has no local path.
        return content;
    }

    public String getAccountId() {
        return accountUuid;
    }

    public String getTitle() {
        return name;
    }

    public String getFileName() {
        return fileName;
    }

    public FileIconType getFileIconType() {
        return fileIconType;
    }

    public long getSize() {
        return size;
    }

    public String getAttachmentKey() {
        return attachmentKey;
    }

    /** Shows the icon of the attachment's kind. */
    public void loadPreview(Context context, ImageView imageView, int width) {
        // Always the icon of the kind, never a picture of the file's content.
        imageView.setImageResource(fileIconType.icon);
    }

    public void open(Activity activity) {
        opened = true;
    }

    public void close(Activity activity) {
        opened = false;
    }
}
