/*
 * Holds the sender settings of one account identity as plain fields with a getter and setter each.
 * Being Serializable lets a whole Identity travel as an intent extra, as the reorder list does
 * when it opens one for editing.
 */
package unnamed;

import java.io.Serializable;

/**
 * One sender identity of an account: the name, address, reply-to and signature a message is sent
 * with.
 */
public class Identity implements Serializable {

    private String description;
    /**
     * May be empty, in which case the reorder list shows the email address alone instead of "name
     * <email>".
     */
    private String name;
    private String email;
    private String replyTo;
    /**
     * Kept apart from signatureUse, so turning that flag off leaves the stored signature text in
     * place.
     */
    private String signature;
    private boolean signatureUse;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getReplyTo() {
        return replyTo;
    }

    public void setReplyTo(String replyTo) {
        this.replyTo = replyTo;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    /**
     * Read and written as a plain boolean with no link to whether signature holds any text.
     */
    public boolean getSignatureUse() {
        return signatureUse;
    }

    public void setSignatureUse(boolean signatureUse) {
        this.signatureUse = signatureUse;
    }
}
