/*
 * Wraps an InfraMessage and exposes its non-inline attachments by index, building a new
 * AttachmentTask for one each time it is asked.
 */
package unnamed;

import com.belroria.blue.infra.models.InfraAttachment;
import com.belroria.blue.infra.models.InfraMessage;

import java.util.ArrayList;
import java.util.List;

public class MessageAttachments extends AttachmentContainer {

	public InfraMessage message;
	public List<InfraAttachment> attachments = new ArrayList<>();

    public MessageAttachments (InfraMessage message) throws TaskException {
        this.message = message;

        InfraAttachment[] infraAttachments = message.attachments;
        // A null attachments array leaves the list empty, so getAttachmentCount returns zero.
        if (infraAttachments == null) return;
        for (InfraAttachment att : infraAttachments) {
            if (!att.isInline()) {
                attachments.add (att);
            }
        }
    }

    @Override
    public int getAttachmentCount() {
        return attachments.size();
    }

    @Override
    public AbstractTask getAttachment (int index) {
        try {
            return new AttachmentTask(attachments.get (index), message.id);
        } catch (TaskException e) {

            // A TaskException while building the task yields null instead of propagating, but an
            // index out of range still throws.
            return null;
        }
    }
}
