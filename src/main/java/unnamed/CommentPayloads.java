/*
 * Collects who a comment goes to from a stored message, and sends the engine named calls that mark
 * the start or end of the user's writing. InfraCall receives the account uuid, the message uid and
 * the participant array as JSON through CommandArgs.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The participants a comment on a message goes to, and the engine's note that the user is writing one.
 */
public class CommentPayloads {

    /**
     * The message's sender and recipients ([{address, name}]) but the account itself; for a comment only
     * those on the account's domain, who share its conversations.
     */
    public static JSONArray build(LocalFolderStore.LocalMessage message, Account account, boolean isComment)
            throws JSONException, TaskException {
        // Everything after the first '@'; an address without one gives the whole address, since
        // indexOf then returns -1.
        String domain = account.getEmail().substring(account.getEmail().indexOf('@') + 1);
        // Sender, then To, then CC; someone in more than one of these appears once for each.
        List<Recipient> all = new ArrayList<>(Arrays.asList(message.getFrom()));
        all.addAll(Arrays.asList(message.getRecipients(Message.RecipientType.TO)));
        all.addAll(Arrays.asList(message.getRecipients(Message.RecipientType.CC)));
        JSONArray participants = new JSONArray();
        for (Recipient r : all) {
            // Drops the account's own address, ignoring case; for a comment it also requires the
            // same domain, compared in lower case.
            if (!r.getAddress().equalsIgnoreCase(account.getEmail())
                    && (!isComment || r.getAddress().toLowerCase().endsWith("@" + domain.toLowerCase()))) {
                participants.put(new JSONObject().put("address", r.getAddress()).put("name", r.getDisplayName()));
            }
        }
        return participants;
    }

    /** Tells the engine the user is writing to these participants on the message. */
    public static void saveComments(Account account, String uid, JSONArray participants) {
        new InfraCall("saveComments", new CommandArgs(account.getUuid(), uid, participants)).call();
    }

    /** Tells the engine the user no longer writes on the message. */
    public static void clearComments(Account account, String uid, JSONArray participants) {
        new InfraCall("clearComments", new CommandArgs(account.getUuid(), uid, participants)).call();
    }
}
