/*
 * An immutable Serializable set of localised texts, built once by the caller and passed whole in
 * the card's arguments. The card reads sendMailTo, viewConversationsWith, addToPhonebook and call,
 * the last followed by a space and the number.
 */
package unnamed;

import java.io.Serializable;

/**
 * The texts of the contact card, in the app's language.
 */
public class ContactInfoStrings implements Serializable {

    public final String displayName;
    public final String addToPhonebook;
    public final String sendMailTo;
    public final String displayInAutoComplete;
    public final String mute;
    public final String viewConversationsWith;
    public final String call;
    public final String suggestDisplayName;
    public final String suggestAvatar;
    public final String browseLocal;
    public final String browseWeb;
    public final String captureImage;
    public final String wait;
    public final String cancel;
    public final String save;
    public final String failedToUploadAvatar;
    public final String delete;
    public final String restoreDelete;

    /**
     * Eighteen strings of one type in a fixed order: the compiler cannot catch two swapped
     * arguments, so every caller must keep exactly this order.
     */
    public ContactInfoStrings(String displayName, String addToPhonebook, String sendMailTo, String displayInAutoComplete,
            String mute, String viewConversationsWith, String call, String suggestDisplayName, String suggestAvatar,
            String browseLocal, String browseWeb, String captureImage, String wait, String cancel, String save,
            String failedToUploadAvatar, String delete, String restoreDelete) {
        this.displayName = displayName;
        this.addToPhonebook = addToPhonebook;
        this.sendMailTo = sendMailTo;
        this.displayInAutoComplete = displayInAutoComplete;
        this.mute = mute;
        this.viewConversationsWith = viewConversationsWith;
        this.call = call;
        this.suggestDisplayName = suggestDisplayName;
        this.suggestAvatar = suggestAvatar;
        this.browseLocal = browseLocal;
        this.browseWeb = browseWeb;
        this.captureImage = captureImage;
        this.wait = wait;
        this.cancel = cancel;
        this.save = save;
        this.failedToUploadAvatar = failedToUploadAvatar;
        this.delete = delete;
        this.restoreDelete = restoreDelete;
    }
}
