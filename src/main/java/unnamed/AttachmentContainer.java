/*
 * Subclasses give the attachment count and the task for each index.
 */
package unnamed;

/**
 * The attachments of a message, each as the task that fetches it.
 */
public abstract class AttachmentContainer {

    public abstract int getAttachmentCount();

    public abstract AbstractTask getAttachment(int index);
}
