/*
 * Wraps one attachment download as a task. execute marks it RUNNING, hands InfraBridge the message
 * id, the attachment's relId as a long and its name, then marks it DONE once that call returns.
 */
package unnamed;

import com.belroria.blue.infra.models.InfraAttachment;

/**
 * Asks the engine to download one attachment of a message.
 */
public class AttachmentTask extends AbstractTask {
    public final InfraAttachment attachment;
    public final String messageId;

    public AttachmentTask(InfraAttachment attachment, String messageId) throws TaskException {
        this.attachment = attachment;
        this.messageId = messageId;
    }

    @Override
    public void execute() throws TaskException {
        setState(TaskState.RUNNING);
        // relId must be a decimal number, or parseLong throws NumberFormatException.
        InfraBridge.downloadAttachment(messageId, Long.parseLong(attachment.relId), attachment.name);
        setState(TaskState.DONE);
    }
}
