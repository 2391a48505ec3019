package unnamed;

import com.belroria.blue.infra.models.InfraAttachment;

public class AttachmentBodyPart extends LocalFolderStore.IdHolder {

    public String contentId;
    public String localAddress;
    public InfraAttachment attachment;

    /**
     * The id is the numeric id of the key messageId + "." + relId, and contentId is that key. For
     * message "m1" and relId 3, both derive from "m1.3". An attachment already stored gets its body.
     */
    public AttachmentBodyPart(InfraAttachment ia, String messageId) throws TaskException {
        super(null, MessageIdCodec.INSTANCE.decode(messageId + "." + ia.relId));
        this.contentId = messageId + "." + ia.relId;
        updateAttachment(ia);
    }

    @Override
    public String getMimeType() throws TaskException {
        return null;
    }

    @Override
    public String[] getHeader(String s) throws TaskException {
        return new String[0];
    }

    @Override
    public String getDisposition() throws TaskException {
        return attachment.disposition;
    }

    @Override
    public String getContentType() throws TaskException {
        return attachment.type;
    }

    public InfraAttachment getAttachment() {
        return attachment;
    }

    public String getContentId() {
        return contentId;
    }

    /**
     * The attachment is always replaced. The body is rebuilt only for a non-null local address
     * that differs from the stored one, so a null address keeps the previous one.
     */
    public void updateAttachment(InfraAttachment ia) {
        this.attachment = ia;
        if( ia.localAddress != null && !ia.localAddress.equals(localAddress) ) {
            localAddress = ia.localAddress;
            setBody(MessageIdCodec.Encoder.createBody(contentId));
        }
    }
}
