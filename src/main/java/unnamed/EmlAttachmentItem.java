/*
 * Attachment item whose preview, open and close actions go to the attachment handler that
 * AttachmentHandlerProvider gives for the supplied context. The constructor passes every argument
 * to AttachmentItem unchanged.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

public class EmlAttachmentItem extends AttachmentItem
{
    public EmlAttachmentItem(
        long messageId,
        String fileName,
        FileIconType fileIconType,
        String fileSize,
        long attachmentId,
        long size,
        String name,
        boolean hasAccess,
        boolean isMessage,
        String content,
        String recipientName,
        String isConfidentialTitle,
        String isConfidentialMsg,
        String subTitle,
        Activity activity,
        String attachMessageId,
        String attachAccountId,
        String attachKeyId) {

        super(messageId, fileName, fileIconType, fileSize, attachmentId, size, name, hasAccess, isMessage, content, recipientName,
            isConfidentialTitle, isConfidentialMsg, subTitle, activity, attachMessageId, attachAccountId, attachKeyId);
    }

    @Override
    public void loadPreview(Context ctx, ImageView imageView, int width)
    {
        AttachmentHandlerProvider.getInstance(ctx).getAttachmentHandler().loadPreview(
        imageView,
            getPreviewKey(), messageUid, accountUuid, width);
    }

    @Override
    public void open(Activity activity)
    {
        // String.replace removes every ".eml" in the file name, not only a trailing one. The flag
        // passed is the negation of local, and getAccountId is passed in two positions.
        AttachmentHandlerProvider.getInstance(activity).getAttachmentHandler()
            .openAttachment(activity, getAccountId(), getTitle(), getFileName().replace(".eml", ""), 
            getPreviewKey(), getFileIconType().name(), getSize(), !local, getAccountId(), getAttachmentKey());
        // The handler is called before the superclass open, while close below does the reverse and
        // calls the superclass first.
        super.open(activity);
    }

    @Override
    public void close(Activity activity)
    {
        super.close(activity);
        AttachmentHandlerProvider.getInstance(activity).getAttachmentHandler()
            .closeAttachment(activity, getAccountId(), getPreviewKey(), getAttachmentKey());
    }

}
