/*
 * Translates app-level mail, calendar, contact, account and device requests into JavaScript call
 * strings and hands them to the script channel of InfraService, sometimes waiting for the reply.
 * Fire-and-forget calls go through evaluate or dispatch, which hold scripts in pendingScripts
 * until markReady sets bridgeReady and flushes them in order; evaluateNow and the callback paths
 * send at once. Blocking calls register a callback with the channel, wrap the script in
 * waitForPromise with the returned id, and park the caller on a zero-permit Semaphore until the
 * callback fills an ApiResponse. Some mutations first edit the cached conversation list in
 * ModelStore so the UI changes before the infra answers. Static flags and listener lists
 * coordinate startup: markReady releases awaitReady, and markStarted releases awaitClose and
 * notifies the start listeners.
 */
package unnamed;

import android.annotation.SuppressLint;

import com.belroria.blue.Blue;
import com.belroria.blue.activity.MessageCompose;
import com.belroria.blue.base.model.premium.PremiumManager;
import com.belroria.blue.infra.InfraUtils;
import com.belroria.blue.infra.models.Conversation;
import com.belroria.blue.infra.models.ConversationListView;
import com.belroria.blue.infra.models.InfraAttachment;
import com.belroria.blue.infra.models.InfraMessage;
import com.belroria.blue.infra.models.LaterBoardDTOs;
import com.belroria.blue.infra.models.MessageListView;
import com.belroria.blue.infra.models.NotificationSettings;
import com.belroria.blue.infra.models.Tidbit;
import com.belroria.blue.infra.models.UserDetails;
import com.belroria.blue.webview.AddAccountComponent;
import com.google.gson.Gson;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Semaphore;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfraBridge {
    /**
     * Set once by markReady and cleared by resetState. Read under the pendingScripts lock by
     * evaluate and dispatch to choose between queuing and sending, and under the readyListeners
     * lock by awaitReady.
     */
    public static volatile boolean bridgeReady = false;
    /**
     * Set by the first markStarted call after a reset; awaitClose returns at once when it is
     * already true.
     */
    public static volatile boolean bridgeClosed = false;
    // Scripts issued before the bridge is ready are queued here and flushed in markReady().
    public static List<String> pendingScripts = Collections.synchronizedList(new ArrayList<>());
    /**
     * Records which user ids have already fired the start listeners, so markStarted notifies them
     * only once per id.
     */
    public static volatile Map<String, Boolean> startedIds = new HashMap<>();
    public static Map<String, Boolean> sessionFlags = new HashMap<>();

    /**
     * Shared Gson instance that turns NotificationSettings and manual account settings into JSON
     * object literals embedded in scripts.
     */
    public static Gson serializer = new Gson();

    /**
     * Notified by markReady. Entries added by awaitReady stay in the list after they fire, so a
     * later markReady that follows resetState calls them again.
     */
    public static final List<InfraListener> readyListeners = Collections.synchronizedList(new ArrayList<>());
    /**
     * Notified by markStarted when bridgeClosed first flips to true; awaitClose adds a one-shot
     * semaphore releaser here.
     */
    public static final List<InfraListener> closeListeners = Collections.synchronizedList(new ArrayList<>());
    /**
     * Called with the user id the first time markStarted sees that id.
     */
    public static final List<InfraListener> startListeners = Collections.synchronizedList(new ArrayList<>());

    /**
     * Last filter used for the "default" context by openFolder, substituted whenever openFolder is
     * called with a null filter.
     */
    public static String defaultFilter;

    /**
     * Clears both lifecycle flags so a new start can be waited for. pendingScripts, the listener
     * lists and startedIds are left as they are, so scripts issued after this queue again until
     * the next markReady.
     */
    public static void resetState() {
        bridgeReady = false;
        bridgeClosed = false;
    }

    public static void logInfraTasks() {
        // Queued until the bridge is ready. String.format has no arguments here, so the script
        // passes through unchanged.
        evaluate(String.format("abstractionLayer.logInfraTasks();"));
    }

    /**
     * TCP events use evaluateNow, which skips the ready queue, so socket data is delivered even
     * before markReady. The payload is JavaScript-escaped because it is placed inside a
     * single-quoted string literal.
     */
    public static void onTcpData(String socketId, String data) {
        evaluateNow(String.format("abstractionBridge.onTcpData({socketId: '%s'}, '%s')", socketId, StringEscapeUtils.escapeJavaScript(data)));
    }

    public static void onTcpEnd(String socketId) {
        evaluateNow(String.format("abstractionBridge.onTcpEnd({socketId: '%s'})", socketId));
    }

    public static void onTcpError(String socketId, Exception error) {
        // The message reads like "IOException: Connection reset " followed by the environment
        // info, so the script side sees the exception type as well as its text.
        String message = error.getClass().getSimpleName() + ": " + error.getMessage() + " " + DiagnosticsUtils.getEnvironmentInfo();
        evaluateNow(String.format("abstractionBridge.onTcpError({socketId: '%s'}, '%s')", socketId, StringEscapeUtils.escapeJavaScript(message)));
    }

    public static void onTcpErrorDetailed(String socketId, Exception error, DiagnosticsUtils.ErrorWriter errorWriter) {
        // Works like onTcpError, but the suffix comes from the errors collected by the given
        // writer instead of the environment info. Both report through
        // abstractionBridge.onTcpError.
        String message = error.getClass().getSimpleName() + ": " + error.getMessage() + " " + DiagnosticsUtils.describeErrors(errorWriter);
        evaluateNow(String.format("abstractionBridge.onTcpError({socketId: '%s'}, '%s')", socketId, StringEscapeUtils.escapeJavaScript(message)));
    }


    public static void setAppInForeground(boolean isOn) {
        // %b inside quotes sends the literal string 'true' or 'false', not a JavaScript boolean.
        evaluate(String.format("abstractionLayer.setIsAppInForegroundState('%b')", isOn));
    }

    public static void setClientSettings() {
        evaluate(String.format("MailAPI.setClientSettings()"));
    }

    public static void pullToRefresh(String syncKey) {
        // The command's string form is the script. dispatch queues it until the bridge is ready.
        dispatch(new NamedCommand("pullToRefresh", new CommandArgs(syncKey)));
    }
    public static ApiResponse pullToRefreshAndWait(String syncKey) {
        // Sends the same request as pullToRefresh, but blocks the calling thread until the
        // script's promise settles and returns its status, body and error.
        return dispatchAndWait(new NamedCommand("pullToRefresh", new CommandArgs(syncKey)));
    }

    public static void releaseListView(String uiContextId) {
        dispatch(new NamedCommand("releaseListView", new CommandArgs(uiContextId)));
    }

    public static void deleteAllFromFolder(Account account, String folderName, ActionListener listener) {
        // The folder key is looked up locally first. The listener is notified before dispatch and
        // again when the response arrives, whatever its status, so observers refresh on both sides
        // of the deletion.
        LocalFolderStore.LocalFolder folder = InfraUtils.getFolder(account, folderName);
        listener.onAccount(account);
        dispatchWithCallback(new NamedCommand("deleteAllFromFolder", new CommandArgs(folder.getKey())), new Callbacks.ResponseCallback() {
            @Override
            public void onResponse(int status, String response, String error) {
                listener.onAccount(account);
            }
        });
    }

    public static void changeDraftSender(String draftId, String from, String replyTo, String fcc) {
        dispatch(new InfraCall("changeDraftSender", new CommandArgs(draftId, from, replyTo, fcc)));
    }

    public static void trashMessages(String[] messageIds, String srcFolderId) {
        // The local conversation list is pruned before the command is sent, so the rows disappear
        // at once. The ids travel as a JSON array literal such as ["a.1","b.2"].
        JSONArray json = new JSONArray(Arrays.asList(messageIds));
        removeConversations(messageIds);
        dispatch(new NamedCommand("trash", new CommandArgs(json, srcFolderId)));
    }

    public static void moveMessages(String[] messageIds, String srcFolderId, String dstFolderId) {
        JSONArray json = new JSONArray(Arrays.asList(messageIds));
        // Follows the same order as trashMessages: local removal first, then the queued move
        // command with the source and destination folder ids.
        removeConversations(messageIds);
        dispatch(new NamedCommand("move", new CommandArgs(json, srcFolderId, dstFolderId)));
    }

    public static void archiveConversations(String[] messageIds, String srcFolderId) {
        JSONArray json = new JSONArray(Arrays.asList(messageIds));
        removeConversations(messageIds);
        dispatch(new NamedCommand("archive", new CommandArgs(json, srcFolderId)));
    }

    public static ApiResponse archiveMessages(String[] conversationIds, String[] messageIds, String srcFolderId) {
        // Blocks through InfraCall.callAndWait and returns its response. Unlike
        // archiveConversations, it does not touch the local list.
        return new InfraCall("archiveMessages", new CommandArgs(conversationIds, messageIds, srcFolderId)).callAndWait();
    }

    public static void fixUnreadCount() {
        dispatch(new InfraCall("fixUnreadCount", null));
    }

    public static void setFlags(String[] messageIds, MessageFlag flag, boolean isSet, boolean updateCache) {
        // Only the read and starred flags map to infra calls. Any other flag returns here without
        // changing the local model or sending anything.
        if (flag != MessageFlag.SEEN && flag != MessageFlag.FLAGGED) return;
        JSONArray json = new JSONArray(Arrays.asList(messageIds));
        // SEEN becomes "setItemsRead" and FLAGGED becomes "setItemsStarred"; this name, not the
        // enum, is what the script receives as flag.
        String flagKey = flag == MessageFlag.SEEN ? "setItemsRead" : "setItemsStarred";
        // The local model is updated before dispatch so the list shows the change without waiting
        // for the infra.
        updateConversationFlags(messageIds, flag, isSet);
        // RawJsArg fills in an object literal such as {messageIds: ["a.1"], flag: 'setItemsRead',
        // isSet: true, updateCache: false}.
        dispatch(new InfraCall("setFlag", new CommandArgs(new RawJsArg("{messageIds: %s, flag: '%s', isSet: %s, updateCache: %s}", json, flagKey, isSet, updateCache))));
    }

    public static void updateFlagsByIds(Long[] messageIds, MessageFlag flag, boolean isSet, boolean updateCache) {
        // Numeric ids are encoded to their string form one by one through MessageIdCodec, keeping
        // input order. This lets the string-based setFlags path, including its local update, be
        // reused.
        String[] tids = new String[messageIds.length];
        for (int i = 0; i < messageIds.length; i++) {
            tids[i] = MessageIdCodec.INSTANCE.encode(messageIds[i]);
        }
        setFlags(tids, flag, isSet, updateCache);
    }

    public static void downloadAttachment(String messageId, long partId, String display) {
        // The display value is wrapped in a one-element array, and the literal "force" is added as
        // the last argument.
        dispatch(new NamedCommand("downloadMessageAttachment", new CommandArgs(messageId, partId, new String[] {display}, "force")));
    }

    public static void downloadMessageBody(String messageId) {
        dispatch(new NamedCommand("downloadMessageBody", new CommandArgs(messageId)));
    }

    public static void downloadAllDmAttachments(String accountId) {
        // Blocks until the infra answers but discards the response, so callers only gain the
        // ordering: the method returns after the download call has been answered.
        dispatchAndWait(new InfraCall("downloadAllDMAttachments", new CommandArgs(accountId)));
    }

    public static void openFolder(String accountId, String filterOptions, String uiContextId, int pageSize) {
        // A null filter falls back to the last filter stored for the default context. If none has
        // been stored yet, defaultFilter is null as well.
        if (filterOptions == null) {
            filterOptions = defaultFilter;
        }
        // Only the "default" context updates the stored filter. For example, openFolder(acc,
        // "{unread:true}", "default", 50) stores it, and a later call with null reuses it; other
        // contexts read the stored filter but never overwrite it.
        if ("default".equals(uiContextId)) {
            defaultFilter = filterOptions;
        }
        // The filter is inserted raw as {filter: ... }, so filterOptions must already be a
        // JavaScript expression such as an object literal.
        dispatch(new InfraCall("openFolder", new CommandArgs(accountId, pageSize, new RawJsArg("{filter: %s }", filterOptions), uiContextId)));
    }
    public static ApiResponse loadMore(String uiContextId, int id, String filterOptions) {
        // Blocks until the next page for the given context is answered.
        return dispatchAndWait(new InfraCall("loadMore", new CommandArgs(uiContextId, id, filterOptions)));
    }

    public static void syncFolderList(String accountId) {
        dispatch(new InfraCall("syncFolderList", new CommandArgs(accountId)));
    }

    public static Conversation[] loadConversations(String clusterId, long timeStamp) {
        // On HTTP_OK the body is parsed as a JSON array of conversations. Any other status yields
        // an empty array, never null.
        ApiResponse result = new InfraCall("loadConversations", new CommandArgs(clusterId, timeStamp)).callAndWait();
        if (result.status == HttpURLConnection.HTTP_OK) {
            return DMInterface.gson.fromJson(result.body, Conversation[].class);
        }
        return new Conversation[0];
    }

    public static Conversation[] getClusterTopConvs(String accountId, long fid) {
        // The script is evaluated directly, and fid is inserted unquoted, so it arrives as a
        // number.
        ApiResponse result = InfraBridge.evaluateAndWait(String.format("abstractionLayer.getClusterTopConvs('%s', %s)", accountId, fid));
        if (result.status == HttpURLConnection.HTTP_OK) {
            return DMInterface.gson.fromJson(result.body, Conversation[].class);
        }
        return new Conversation[0];
    }

    public static void clusterArchiveAll(long fid, String accountId) {
        dispatch(new NamedCommand("clusterArchiveAll", new CommandArgs(accountId, fid)));
    }

    public static void clusterMoveAll(long fid, String clusterKey, String dstFolderId) {
        dispatch(new NamedCommand("clusterMoveAll", new CommandArgs(fid, clusterKey, dstFolderId)));
    }

    public static void clusterMoveAllInFolder(String accountId, long fid, String clusterKey, String uiContextId, String dstFolderId) {
        // clusterMoveAll is sent with three arguments in clusterMoveAll and five here. The script
        // side receives whichever argument shape is dispatched, so each order must stay as it is.
        dispatch(new NamedCommand("clusterMoveAll", new CommandArgs(fid, clusterKey,
                dstFolderId, accountId, uiContextId))
        );
    }

    public static void clusterDeleteAll(long fid, String accountId) {
        // Here clusterDeleteAll takes accountId and then fid. The folder variant below sends
        // clusterKey, fid, accountId and uiContextId instead.
        dispatch(new NamedCommand("clusterDeleteAll", new CommandArgs(accountId, fid)));
    }

    public static void clusterDeleteAllInFolder(String accountId, long fid, String clusterKey, String uiContextId) {
        dispatch(new NamedCommand("clusterDeleteAll", new CommandArgs(
                clusterKey, fid, accountId, uiContextId))
        );
    }

    public static void clusterSetItemsUnread(String accountId, long fid, String clusterKey, String uiContextId) {
        // The argument order clusterKey, fid, accountId, uiContextId matches
        // clusterDeleteAllInFolder and clusterSetItemsRead.
        dispatch(new NamedCommand("clusterSetItemsUnread", new CommandArgs(
                clusterKey, fid, accountId, uiContextId))
        );
    }

    public static void clusterSetItemsRead(String accountId, long fid, String clusterKey, String uiContextId) {
        dispatch(new NamedCommand("clusterSetItemsRead", new CommandArgs(
                clusterKey, fid, accountId, uiContextId))
        );
    }

    public static void resendDraft(String draftMessageId) {
        dispatch(new NamedCommand("resendDraft", new CommandArgs(draftMessageId)));
    }

    public static ApiResponse modifyTaskColumn(LaterBoardDTOs.RenameColumnDTO columnDTO) {
        // A DTO object is passed in place of CommandArgs. Each of these task-board calls blocks
        // until the infra replies.
        return new InfraCall("modifyTaskColumn", columnDTO).callAndWait();
    }

    public static ApiResponse deleteTaskColumn(LaterBoardDTOs.DeleteTagDTO tagDTO) {
        return new InfraCall("deleteTaskColumn", tagDTO).callAndWait();
    }

    public static ApiResponse getTagsOrder(String accountId) {
        // The argument is a JSONObject of the form {"accountId": ...}. A JSONException from put is
        // ignored, and in that case an empty object is sent.
        JSONObject json = new JSONObject();
        try {
            json.put("accountId", accountId);
        } catch (JSONException ignored) {}
        return dispatchAndWait(new InfraCall("getTagsOrder", json));
    }

    public static ApiResponse setTaskTag(LaterBoardDTOs.SetTaskTagDTO setTaskTagDTO) {
        return new InfraCall("setTaskTag", setTaskTagDTO).callAndWait();
    }

    public static ApiResponse createTaskTag(LaterBoardDTOs.CreateTagDTO createTagDTO) {
        return new InfraCall("createTaskTag", createTagDTO).callAndWait();
    }

    public static void modifyAccountIdentity(String accountId, String identityName, String displayName) {
        // The identity name and display name are escaped because they land inside single-quoted
        // literals; accountId is inserted as it is.
        evaluate(String.format(
                "abstractionLayer.modifyAccount('%s', {description: '%s', identityMod: {displayName: '%s'}})",
                accountId, StringEscapeUtils.escapeJavaScript(identityName), StringEscapeUtils.escapeJavaScript(displayName)
        ));
    }

    public static void modifyAccountCredentials(String accountId, JSONObject credential, boolean temporary) {
        // credential is inserted through its JSON string form as the second argument, and
        // temporary becomes the withCredentials option.
        evaluate(String.format(
                "abstractionLayer.modifyAccount('%s', %s, {withCredentials: %s})",
                accountId, credential, temporary
        ));
    }

    public static void modifyAccountNotifications(Account account, boolean temporary) {
        // The account's notification settings are serialized with Gson into the
        // notificationSettings field.
        evaluate(String.format(
                "abstractionLayer.modifyAccount('%s', {notificationSettings: %s}, {withCredentials: %s})",
                account.getUuid(), serializer.toJson(new NotificationSettings(account)), temporary
        ));
    }

    public static void createOrUpdateRule(String accountId, String ruleType, String origin, String destination, String address) {
        // The folder names and the address are escaped for the single-quoted literals.
        // createOrUpdateRule and deleteRule build the same object shape.
        evaluate(String.format(
                "abstractionLayer.createOrUpdateRule({accountJid: '%s', ruleType: '%s', sourceFolder: '%s', destFolder: '%s', ruleAddress: '%s'})",
                accountId, ruleType, StringEscapeUtils.escapeJavaScript(origin), StringEscapeUtils.escapeJavaScript(destination),
                StringEscapeUtils.escapeJavaScript(address)
        ));
    }

    public static void deleteRule(String accountId, String ruleType, String origin, String destination, String address) {
        evaluate(String.format(
                "abstractionLayer.deleteRule({accountJid: '%s', ruleType: '%s', sourceFolder: '%s', destFolder: '%s', ruleAddress: '%s'})",
                accountId, ruleType, StringEscapeUtils.escapeJavaScript(origin), StringEscapeUtils.escapeJavaScript(destination),
                StringEscapeUtils.escapeJavaScript(address)
        ));
    }

    public static void modifyAccountRemovalPolicy(String accountId, int policy) {
        evaluate(String.format(
                "abstractionLayer.modifyAccount('%s', {removalPolicy: %s})",
                accountId, policy
        ));
    }

    public static String shareEmail(String subject, String body) {
        // Returns only the body of the blocking call. Status and error are dropped, so callers
        // cannot tell a failed call from a successful one here.
        ApiResponse response = dispatchAndWait(new InfraCall("dmShareEmail", new CommandArgs(subject, body)));
        return response.body;
    }

    public static ApiResponse getAllSyncSettings() {
        return evaluateAndWait("baseAgent.getAllSyncSettings()");
    }

    public static void setDraftRecipients(String draftId, Recipient[] to, Recipient[] cc, Recipient[] bcc) {
        JSONObject json = new JSONObject();
        JSONArray jsTo = new JSONArray();
        JSONArray jsCc = new JSONArray();
        JSONArray jsBcc = new JSONArray();
        // Each recipient list becomes a JSON array of addresses under to, cc and bcc, and an empty
        // list stays present as []. If a conversion throws JSONException, the object is sent as
        // built up to that point.
        try {
            for (Recipient r : to) {
                jsTo.put(InfraUtils.toJsonAddress(r));
            }
            for (Recipient r : cc) {
                jsCc.put(InfraUtils.toJsonAddress(r));
            }
            for (Recipient r : bcc) {
                jsBcc.put(InfraUtils.toJsonAddress(r));
            }
            json.put("to", jsTo);
            json.put("cc", jsCc);
            json.put("bcc", jsBcc);
        } catch (JSONException ignored) {}

        // The object is inserted as a literal, for example setDraftRecipients('d1',
        // {"to":[...],"cc":[],"bcc":[]}).
        evaluate(String.format("abstractionBridge.setDraftRecipients('%s', %s)", draftId, json));
    }

    public static void setDraftSubject(String draftId, String subject) {
        // The subject and the content are escaped for single-quoted literals. Both calls are
        // queued until the bridge is ready.
        evaluate(String.format("abstractionBridge.setDraftSubject('%s', '%s')", draftId, StringEscapeUtils.escapeJavaScript(subject)));
    }

    public static void setDraftContent(String draftId, String content) {
        evaluate(String.format("abstractionBridge.setDraftContent('%s', '%s')", draftId, StringEscapeUtils.escapeJavaScript(content)));
    }

    public static void composeSaveDraft(String draftId) {
        evaluate(String.format("abstractionBridge.composeSaveDraft('%s')", draftId));
    }

    // Id of the draft last sent, used to abort the send during the undo delay.
    public static String draftSendId = "";
    public static void composeSendDraft(String draftId) {
        draftSendId = draftId;
        // The delay is converted from seconds to milliseconds; an option of 5 sends {delay: 5000}.
        evaluate(String.format("abstractionBridge.composeSendDraft('%s', {delay: %d})", draftId, Blue.getSendUndoDelaySecondsOption() * 1000));
    }

    public static void abortDraftSend(long draftId) {
        // Aborts whichever draft composeSendDraft recorded last in draftSendId.
        evaluate(String.format("MobileBridge.abortDraftSend('%s')", draftSendId));
    }

    public static void addDraftHeader(String draftId, String name, String value) {
        // The header name and value are escaped; draftId is inserted as it is.
        evaluate(String.format("MobileBridge.addDraftHeader('%s', '%s', '%s')",
                draftId, StringEscapeUtils.escapeJavaScript(name), StringEscapeUtils.escapeJavaScript(value)));
    }

    public static void removeCompositionAttachment(String draftId, String attachmentId) {
        evaluate(
                String.format(
                        "abstractionLayer.removeCompositionAttachment('%s', '%s');",
                        draftId,
                        attachmentId
                )
        );
    }
    public static void addCompositionAttachment(String draftId, InfraAttachment att) {
        // The attachment name goes through JavaScript escaping, while type and localAddress use
        // Java escaping. sizeEstimate is inserted unquoted, so it arrives as a number.
        evaluate(
                String.format(
                        "abstractionLayer.addCompositionAttachment('%s', {'name': '%s', 'type': '%s', 'localAddress': '%s', 'blobMeta': {'size': %s}});",
                        draftId,
                        StringEscapeUtils.escapeJavaScript(att.name),
                        StringEscapeUtils.escapeJava(att.type),
                        StringEscapeUtils.escapeJava(att.localAddress),
                        att.sizeEstimate
                )
        );
    }

    /**
     * Turns the callback API into a blocking call. The semaphore starts with zero permits; the
     * callback copies status, body and error into the shared ApiResponse and releases one permit,
     * and acquire parks the caller until then. An interrupted wait returns the response as filled
     * so far, which may still hold its defaults.
     */
    public static ApiResponse dispatchAndWait(InfraCommand command) {
        final Semaphore s = new Semaphore(0);
        final ApiResponse response = new ApiResponse();
        dispatchWithCallback(command, new Callbacks.ResponseCallback() {
            @Override
            public void onResponse(int status, String res, String error) {
                response.status = status;
                response.body = res;
                response.error = error;
                s.release();
            }
        });
        try {
            s.acquire(1);
        } catch (InterruptedException e) {}
        return response;
    }

    /**
     * Applies the same queue-or-send rule as evaluate and holds the pendingScripts lock. This
     * stops a script from being appended after markReady has flushed the queue.
     */
    public static void dispatch(InfraCommand command) {
        String script = command.toString();
        synchronized (pendingScripts) {
            if (!bridgeReady) {
                pendingScripts.add(script);
            } else {
                InfraService.getInstance().getChannel().evaluate(script);
            }
        }
    }

    /**
     * A null callback falls back to a queued dispatch. Otherwise the script is sent at once,
     * without checking bridgeReady, wrapped in waitForPromise together with the id that register
     * returned; that id pairs the eventual reply with this callback.
     */
    public static void dispatchWithCallback(InfraCommand command, Callbacks.ResponseCallback callback) {
        if (callback == null) {
            dispatch(command);
            return;
        }
        String script = command.toString();
        InfraService service = InfraService.getInstance();
        ScriptChannel channel = service.getChannel();
        // The registered wrapper only forwards to the caller's callback.
        int id = channel.register(new Callbacks.ResponseCallback() {
            @Override
            public void onResponse(int status, String res, String error) {
                callback.onResponse(status, res, error);
            }
        });
        // Produces, for example, waitForPromise(<command script>, 7), so the command's string form
        // must be an expression the wrapper can wait on.
        channel.evaluate(String.format("waitForPromise(%s, %s)", script, id));
    }

    public static void openWidgetContexts(List<String> uiContextIds) {
        JSONArray ids = new JSONArray();
        for (String id : uiContextIds) {
            // The widget name "unified_inbox" is renamed to the "unified" context id; other ids
            // pass through unchanged.
            if (id.equals("unified_inbox")) { id = "unified"; }
            ids.put(id);
        }
        // Sent through InfraCall.call; nothing is returned to this method.
        new InfraCall("openWidgetContexts", new CommandArgs(ids)).call();
    }

    public static ApiResponse sendInviteReply(String accountJid, String calendarId, String iCalUId, String referencedId, String method) {
        // accountJid fills both the first and the third argument, and the trailing argument is the
        // literal undefined. Only calendarId is escaped.
        ApiResponse result = evaluateAndWait(
                String.format("inf_apps.get.calendar.sendInviteReply('%s', '%s', '%s', '%s', '%s', '%s', %s)",
                        accountJid, StringEscapeUtils.escapeJavaScript(calendarId), accountJid, iCalUId, referencedId, method,
                        "undefined")
        );
        return result;
    }

    public static ApiResponse parseMeetingRequest(String icsContent) {
        // icsContent is inserted raw, whereas parseIcs wraps it in an escaped string under the ics
        // key.
        ApiResponse result = InfraBridge.evaluateAndWait(
                String.format("inf_apps.get.calendar.parseMeetingRequest(%s)", icsContent)
        );
        return result;
    }

    public static ApiResponse parseIcs(String icsContent) {
        return InfraBridge.evaluateAndWait(String.format("inf_apps.get.calendar.parseIcs({ics: '%s'})", StringEscapeUtils.escapeJavaScript(icsContent)));
    }

    public static ApiResponse getCalendars(String accountId) {
        return InfraBridge.evaluateAndWait(String.format("inf_apps.get.calendar.getCalendars('%s')", accountId));
    }

    public static ApiResponse getEventsForCalendar(String accountId, String calendarId, long start, long end) {
        // calendarId, start and end are inserted unquoted, so start and end arrive as numbers.
        return InfraBridge.evaluateAndWait(String.format("inf_apps.get.calendar.getEventsForCalendar('%s', %s, %s, %s)", accountId, calendarId, start, end));
    }

    public static ApiResponse getEvents(String accountId, long start, long end) {
        return InfraBridge.evaluateAndWait(String.format("inf_apps.get.calendar.getEvents('%s', %s, %s)", accountId, start, end));
    }

    public static ApiResponse getEventsForAllAccounts(long start, long end) {
        return InfraBridge.evaluateAndWait(String.format("inf_apps.get.calendar.getEventsForAllAccounts(%s, %s)", start, end));
    }

    public static ApiResponse syncCalendarAccount(String accountId) {
        return InfraBridge.evaluateAndWait(String.format("inf_apps.get.calendar.syncAccount('%s')", accountId));
    }

    public static ApiResponse addCalendarEvent(String accountId, String calendarId, String content) {
        // content is inserted raw as the third argument, so it must be a JavaScript expression
        // such as a JSON object string. updateCalendarEvent takes content the same way.
        return InfraBridge.evaluateAndWait(String.format("inf_apps.get.calendar.addEvent('%s', '%s', %s)", accountId, calendarId, content));
    }

    public static ApiResponse updateCalendarEvent(String accountId, String eventId, String content) {
        return InfraBridge.evaluateAndWait(String.format("inf_apps.get.calendar.updateEvent('%s', '%s', %s)", accountId, eventId, content));
    }

    public static ApiResponse deleteCalendarEvent(String accountId, String eventId) {
        return InfraBridge.evaluateAndWait(String.format("inf_apps.get.calendar.deleteEvent('%s', '%s')", accountId, eventId));
    }

    public static ApiResponse renameFolder(Account account, String folderName, String newFolderName) {
        // The folder is resolved by name in the local store to get its key, and the new name is
        // escaped for the single-quoted literal.
        LocalFolderStore.LocalFolder folder = account.getLocalStore().findFolderByName(folderName);
        return InfraBridge.evaluateAndWait(
                String.format(
                        "abstractionLayer.editFolder('%s', { action: '%s', folderId: '%s', newName: '%s'})",
                        account.getUuid(), FolderAction.EDIT.toString(), folder.getKey(), StringEscapeUtils.escapeJavaScript(newFolderName)
                )
        );
    }

    public static ApiResponse deleteFolder(Account account, String folderName) {
        LocalFolderStore.LocalFolder folder = account.getLocalStore().findFolderByName(folderName);
        return InfraBridge.evaluateAndWait(
                String.format(
                        "abstractionLayer.editFolder('%s', { action: '%s', folderId: '%s'})",
                        account.getUuid(), FolderAction.DELETE.toString(), folder.getKey()
                )
        );
    }

    public static ApiResponse createFolder(String accountId, String folderPath) {
        // Creation sends an escaped path rather than a folder key.
        return InfraBridge.evaluateAndWait(
                String.format(
                        "abstractionLayer.editFolder('%s', { action: '%s', path: '%s'})",
                        accountId, FolderAction.CREATE.toString(), StringEscapeUtils.escapeJavaScript(folderPath)
                )
        );
    }

    public static void designateSpecialFolder(Account account, String folderType, String folderName) {
        // The folder type is lowercased and "spam" is renamed "junk". For example, "SPAM" becomes
        // "junk" and "Inbox" becomes "inbox".
        String type = folderType.toLowerCase();
        if ("spam".equals(type)) {
            type = "junk";
        }
        LocalFolderStore.LocalFolder folder = account.getLocalStore().findFolderByName(folderName);
        InfraBridge.evaluate(
                String.format(
                        "abstractionLayer.designateSpecialFolder('%s', '%s')",
                        type, folder.getKey()
                )
        );
    }

    public static ApiResponse setSpecialFolder(String[] accountJids, Long fid) {
        // The plain variant, with no tags and no default tag.
        return setSpecialFolderWithData(accountJids, fid, null, null);
    }

    public static ApiResponse setSpecialFolderWithData(String[] accountJids, Long parentFid, JSONArray tags, String defaultTag) {
        LaterBoardDTOs.SpecialFolderDataDTO special = null;
        // Special folder data is built only when a default tag is given; otherwise null goes into
        // the DTO.
        if (defaultTag != null) {
            special = new LaterBoardDTOs.SpecialFolderDataDTO(defaultTag);
        }
        LaterBoardDTOs.SetSpecialFolderDataDTO dataDTO = new LaterBoardDTOs.SetSpecialFolderDataDTO(parentFid, tags, special);
        return new InfraCall("setSpecialFolder", new CommandArgs(accountJids, dataDTO)).callAndWait();
    }

    public static void appDidGoToForeground() {
        dispatch(new InfraCall("appDidGoToForeground", null));
    }

    public static void appDidGoToBackground() {
        dispatch(new InfraCall("appDidGoToBackground", null));
    }

    public static void setInfraLogLevelDebug() {
        evaluate("abstractionLayer.setInfraLogLevelDebug();");
    }

    public static void setInfraLogLevelNone() {
        evaluate("abstractionLayer.setInfraLogLevelNone();");
    }

    public static ApiResponse getDeviceSid() {
        // Reads the sid field of the device object stored as JSON in the page's localStorage.
        return evaluateAndWait("JSON.parse(localStorage.device).sid");
    }

    public static void updateDevice() {
        evaluate("window.UserReg.updateDevice({})");
    }

    public static void pushConfig() {
        // The current settings are read when this is called and sent as one modifyConfig object.
        // markReady calls this after its flush, so the infra receives the settings each time it
        // becomes ready.
        int easDays = Blue.getEasDaysToSyncInternal();
        int daysToSync = Blue.getDaysToSyncInternal();
        int otherDaysToSync =  Blue.getOtherDaysToSyncInternal();
        String autoDownloadAttachments = autoDownloadSizeValue();
        Boolean isLogFilesEnabled = Blue.isLogFilesEnabled();

        // Only auto_download_size and log_file_enabled are quoted, so those two arrive as strings
        // while the others arrive as numbers or booleans.
        String configData = String.format("{data:{eas_days_to_sync: %s, other_days_to_sync: %s, days_to_sync: %s, auto_download_size: '%s', auto_download_on_wifi: %s, log_file_enabled: '%b'}}",
                easDays,
                otherDaysToSync,
                daysToSync,
                autoDownloadAttachments,
                Blue.isAutoDownloadOnWiFi(),
                isLogFilesEnabled
                );
        evaluate("abstractionBridge.modifyConfig(" + configData + ")");
    }

    public static String autoDownloadSizeValue() {
        // Maps the stored byte size to the infra's size key. 500000 maps to "value_512_kb", and
        // any size not listed, such as 0, maps to "value_50_kb".
        int size = Blue.getAutoDownloadMessagesSize();
        switch (size) {
            case 100000:
                return "value_100_kb";
            case 200000:
                return "value_200_kb";
            case 500000:
                return "value_512_kb";
            case 1000000:
                return "value_1_mb";
            default:
                return "value_50_kb";
        }
    }

    public static void updateConversationFlags(String[] ids, MessageFlag flag, boolean isSet) {
        // Works on the list view of the "default" context only; without one there is nothing to
        // update.
        ConversationListView infra = ModelStore.forContext("default").getListView();
        if (infra == null) {
            return;
        }
        Set<String> selected = new HashSet<>();
        Set<String> ucids = new HashSet<>();
        for (String id : ids) {
            // The part before the first dot is the conversation key, so "abc.3" gives "abc". An id
            // without a dot is its own key.
            String ucid = id.split("\\.")[0];
            ucids.add(ucid);
            selected.add(id);
        }

        for (Conversation conv : infra.items) {
            // Conversations are matched on the full id; the keys are used only to refresh the
            // unified folders.
            if (selected.contains(conv.id)) {
                // For SEEN the unread flag is set to the inverse of isSet, and for FLAGGED the
                // starred flag is set equal to it. Every tidbit of a matched conversation gets the
                // same value.
                if (flag == MessageFlag.SEEN) conv.hasUnread = !isSet;
                else conv.hasStarred = isSet;
                for (Tidbit tidbit: conv.getTidbits()) {
                    if (flag == MessageFlag.SEEN) tidbit.isRead = isSet;
                    else tidbit.isStarred = isSet;
                }
            }
        }

        InfraUtils.updateUnifiedFolders(infra, ucids);

        // The view is written back under its own uiContextId so that readers of that context see
        // the change.
        ModelStore store = ModelStore.forContext(infra.uiContextId);
        store.setListView(infra, true);
    }

    public static void removeConversations(String[] messageIds) {
        ConversationListView infra = ModelStore.forContext("default").getListView();
        if (infra == null) {
            return;
        }

        Set<String> selected = new HashSet<>();
        Set<String> ucids = new HashSet<>();
        for (String id : messageIds) {
            String ucid = id.split("\\.")[0];
            ucids.add(ucid);
            selected.add(id);
        }

        // Kept conversations are copied in order into new items and ids arrays. Both stay
        // parallel, and the view's arrays are replaced rather than edited in place.
        List<String> newIds = new ArrayList<>();
        List<Conversation> newItems = new ArrayList<Conversation>();
        for (Conversation conv : infra.items) {
            if (!selected.contains(conv.id)) {
                newIds.add(conv.id);
                newItems.add(conv);
            }
        }
        infra.items = newItems.toArray(new Conversation[newItems.size()]);
        infra.ids = newIds.toArray(new String[newIds.size()]);
        InfraUtils.updateUnifiedFolders(infra, ucids);
        ModelStore store = ModelStore.forContext(infra.uiContextId);
        store.setListView(infra, true);
    }

    public static void updateManualAccount(String accountJid, AddAccountComponent.ManualAccountSettings dto) {
        evaluate(String.format("window.MobileBridge.updateManualAccount('%s', %s)", accountJid, serializer.toJson(dto)));
    }

    public static String plainTextToHtml(String plainText) {
        // Returns the converted HTML on HTTP_OK and null on any other status.
        ApiResponse result = InfraBridge.evaluateAndWait(String.format("abstractionLayer.plainTextToHtml('%s')", StringEscapeUtils.escapeJavaScript(plainText)));
        if (result.status == HttpURLConnection.HTTP_OK) {
            return result.body;
        }
        return null;
    }

    public static ApiResponse insertTextIntoHtml(String html, String text, int start, int end) {
        // Builds a promise in script that splices text, wrapped in <br> tags, between the two
        // indexes. For example, html "abcdef", text "X", start 2 and end 4 resolve to
        // "ab<br>X<br>ef". The indexes count characters of the HTML string, not visible text.
        return InfraBridge.evaluateAndWait(String.format("new Promise(resolve => {" +
                "const htmlContent = '%s';\n" +
                "const text = '%s';\n" +
                "const startIndex = %d;\n" +
                "const endIndex = %d;\n" +
                " const before = htmlContent.slice(0, startIndex);\n" +
                "const after = htmlContent.slice(endIndex);\n" +
                "const newText = \"<br>\" + text + \"<br>\";\n" +
                "resolve(before + newText + after);\n" +
                " }) ", StringEscapeUtils.escapeJavaScript(html), StringEscapeUtils.escapeJavaScript(text), start, end));
    }

    public static ApiResponse getAllContactsForAccount(String accountId) {
        return new InfraCall("getAllContactsForAccount", new CommandArgs(accountId)).callAndWait();
    }

    public static ApiResponse searchContactList(JSONObject contentJSON) {
        return evaluateAndWait(String.format("baseAgent.searchContactList(%s)", contentJSON));
    }

    public static ApiResponse getAllGroupsForAccount(String accountId) {
        return new InfraCall("getAllGroupsForAccount", new CommandArgs(accountId)).callAndWait();
    }

    /**
     * Synchronized, so two opens cannot interleave. The key is normalized with clusterKeyOf before
     * lookup. A conversation that is not cached, has attachments or has related conversations
     * takes the blocking path and returns the infra response.
     */
    public static synchronized ApiResponse openConversation(String ucid) {
        ucid = InfraUtils.clusterKeyOf(ucid);
        ModelStore store = ModelStore.getInstance();
        Conversation conv = store.findConversation(ucid);
        if (conv == null || conv.hasAttachments || (conv.relatedConvs != null && conv.relatedConvs.length > 0)) {
            return InfraBridge.dispatchAndWait(new InfraCall("openConversation", new CommandArgs(ucid)));
        }

        MessageListView list = InfraUtils.toMessageListView(conv);
        if (list == null) {
            // A cached conversation that cannot be turned into a local message view also falls
            // back to the blocking call.
            return dispatchAndWait(new InfraCall("openConversation", new CommandArgs(ucid)));
        }

        // Show the locally built view at once and let the infra open the conversation in the background.
        ConversationViews s = ConversationViews.forContext(list.uiContextId);
        s.update(list);

        final String id = ucid;
        // The key is copied into a final local for the runnable, and that dispatch is queued until
        // the bridge is ready.
        Blue.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                InfraBridge.dispatch(new InfraCall("openConversation", new CommandArgs(id)));
            }
        });

        // The fast path returns null, so callers must not read a status from the result on this
        // path.
        return null;
    }

    public static ApiResponse getAllRulesForAccount(String accountJid) {
        return evaluateAndWait(
                String.format(
                        "abstractionLayer.getAllRulesForAccount('%s')",
                        accountJid
                )
        );
    }

    public static ApiResponse authenticateAccount(String accountJid, UserDetails details) {
        return new InfraCall("authenticateAccount", new CommandArgs(accountJid, details)).callAndWait();
    }

    /**
     * Queue-or-send under the pendingScripts lock. Before markReady the script is appended and
     * sent later in order; after it, the script goes straight to the channel.
     */
    public static void evaluate(String script) {
        synchronized (pendingScripts) {
            if (!bridgeReady) {
                pendingScripts.add(script);
            } else {
                InfraService service = InfraService.getInstance();
                ScriptChannel channel = service.getChannel();
                channel.evaluate(script);
            }
        }
    }

    /**
     * Skips both the queue and the ready flag. TCP events and responses to the infra use this
     * path, so they are sent immediately.
     */
    public static void evaluateNow(String script) {
        InfraService service = InfraService.getInstance();
        ScriptChannel channel = service.getChannel();
        channel.evaluate(script);
    }

    public static ApiResponse evaluateAndWait(String script) {
        return evaluateAndWaitFlagged(script, false);
    }

    /**
     * Uses the same blocking pattern as dispatchAndWait. hasStringify selects the
     * waitForPromiseStringified wrapper instead of waitForPromise.
     */
    public static ApiResponse evaluateAndWaitFlagged(String script, boolean hasStringify) {
        final Semaphore s = new Semaphore(0);
        final ApiResponse response = new ApiResponse();
        evaluateWithCallback(script, hasStringify, new Callbacks.ResponseCallback() {
            @Override
            public void onResponse(int status, String res, String error) {
                response.status = status;
                response.body = res;
                response.error = error;
                s.release();
            }
        });
        try {
            s.acquire(1);
        } catch (InterruptedException e) {}
        return response;
    }

    /**
     * A null callback falls back to a queued evaluate. Otherwise the script is sent at once,
     * without checking bridgeReady.
     */
    public static void evaluateWithCallback(String script, boolean hasStringify, Callbacks.ResponseCallback callback) {
        if (callback == null) {
            evaluate(script);
            return;
        }
        InfraService service = InfraService.getInstance();
        ScriptChannel channel = service.getChannel();

        int id = channel.register(new Callbacks.ResponseCallback() {
            @Override
            public void onResponse(int status, String res, String error) {
                callback.onResponse(status, res, error);
            }
        });

        if (hasStringify) {
            channel.evaluate(String.format("waitForPromiseStringified(%s, %s)", script, id));
        }
        else {
            channel.evaluate(String.format("waitForPromise(%s, %s)", script, id));
        }
    }

    /**
     * Builds an object such as {"op_id":"12","result":...}. When error is non-null, status 400 is
     * added beside it, and result and error can both be present. The script is sent with
     * evaluateNow, so it is never queued.
     */
    public static void sendResponse(String callbackId, Object result, Object error) {
        try {
            JSONObject json = new JSONObject();
            json.put("op_id", callbackId);
            if (result != null) {
                json.put("result", result);
            }
            if (error != null) {
                json.put("error", error);
                json.put("status", HttpURLConnection.HTTP_BAD_REQUEST);
            }
            String script = String.format("window.receiveResponseToInfraFromMobile(%s)", json);
            evaluateNow(script);
        } catch (JSONException ignore) {}
    }

    public static void sendSqlPluginResult(String callbackId, int status, String response, boolean keepCallback) {
        // callbackId and response are inserted unquoted, so response must already be a JSON value.
        final String script = String.format("MobileBridge.sqlPluginResult({ callbackId: %s, status: %s, argumentsAsJSON: %s, keepCallback: %s})", callbackId, status, response, keepCallback);
        evaluateNow(script);
    }

    /**
     * The check and the add share the readyListeners lock that markReady holds while notifying.
     * Because markReady sets bridgeReady before taking that lock, a caller either sees true and
     * returns, or registers before notification and is released by it.
     */
    public static void awaitReady() {
        final Semaphore semaphore = new Semaphore(0);
        synchronized (readyListeners) {
            if (bridgeReady) return;
            readyListeners.add(new InfraListener() {
                @Override
                public void onReady() {
                    semaphore.release();
                }
            });
        }

        // An interrupt ends the wait early even though the bridge is not ready.
        try {
            semaphore.acquire(1);
        } catch (InterruptedException e) {}
    }

    /**
     * Returns at once if the bridge is already closed. Otherwise it parks on a semaphore that the
     * close listener fired by markStarted releases.
     */
    public static void awaitClose() {
        if (bridgeClosed) return;
        final Semaphore semaphore = new Semaphore(0);
        closeListeners.add(new InfraListener() {
            @Override
            public void onClose() {
                semaphore.release();
            }
        });

        try {
            semaphore.acquire(1);
        } catch (InterruptedException e) {}
    }

    /**
     * Under the pendingScripts lock, the flag is set before the flush, so each evaluate call in
     * the loop sends directly instead of appending to the list being iterated. The lock is
     * reentrant, and the queue is cleared only after every script has been sent in its original
     * order. A second call returns early.
     */
    public static void markReady() {
        synchronized (pendingScripts) {
            if (bridgeReady) return;
            bridgeReady = true;
            AppStatus.ready = true;
            for (String script : pendingScripts) {
                evaluate(script);
            }
            pendingScripts.clear();
        }
        // Ready listeners run after the flush, so work started by a released awaitReady caller
        // comes after the queued scripts.
        synchronized (readyListeners) {
            for (InfraListener listener : readyListeners) {
                listener.onReady();
            }
        }
        pushConfig();
    }

    public static void markStarted(String userId) {
        // Start listeners fire once per user id. The first call after a reset also flips
        // bridgeClosed and fires the close listeners; later calls for any id only repeat the start
        // check.
        if (!Boolean.TRUE.equals(startedIds.get(userId))) {
            startedIds.put(userId, true);
            for (InfraListener listener : startListeners) {
                listener.onStart(userId);
            }
        }
        if (bridgeClosed) return;
        bridgeClosed = true;
        for (InfraListener listener : closeListeners) {
            listener.onClose();
        }
    }

    public static ApiResponse queryContacts(
            String accountJid,
            String text
    ) {
        // The arguments go in text-then-accountJid order, the reverse of the method's parameters,
        // and only text is escaped.
        return evaluateAndWait(String.format("abstractionLayer.queryContacts('%s', '%s')", StringEscapeUtils.escapeJavaScript(text), accountJid));
    }

    public static ApiResponse addAccount(String details, String addressMode, String server) {
        // details and server are inserted unquoted, so they must already be JavaScript
        // expressions; addressMode is quoted.
        return evaluateAndWait(String.format("window.abstractionBridge.ialAddAccount(%s, '%s', %s)", details, addressMode, server));
    }

    public static InfraMessage beginComposition(String accountJid, String conversationId, MessageCompose.ComposeAction action, boolean addAttachment, boolean preserveAttachmentDirections) {
        // noComposer is always set. The action then selects command and its extra options, and an
        // action not listed sends only noComposer.
        JSONObject options = new JSONObject();
        try {
            options.put("noComposer", true);
            switch (action) {
                case BLANK_REPLY:
                    options.put("command", "new");
                    break;
                case REPLY:
                    options.put("command", "reply");
                    options.put("mode", "sender");
                    break;
                case REPLY_ALL:
                    options.put("command", "reply");
                    options.put("mode", "all");
                    break;
                case EDIT_DRAFT:
                    options.put("command", "edit");
                    // Editing a draft passes preserveAttachmentDirections as
                    // downloadDraftAttachments.
                    options.put("downloadDraftAttachments", preserveAttachmentDirections);
                    break;
                case FORWARD:
                    options.put("command", "forward");
                    // Attachments are included in a forward only when addAttachment is true;
                    // otherwise the key is left out rather than set to false.
                    if (addAttachment) {
                        options.put("includeAttachments", true);
                    }
                    break;
                case COMPOSE:
                case SEND_AGAIN:
                    options.put("command", "blank");
                    break;
                default:
                    break;
            }
        } catch (JSONException ignore) {}
        ApiResponse result = InfraBridge.evaluateAndWait(
                String.format(
                        "abstractionLayer.beginMessageComposition('%s', '%s', %s)",
                        accountJid,
                        conversationId,
                        options
                )
        );
        // Parses the result object of the body into an InfraMessage. A non-200 status, a missing
        // result object or malformed JSON all give null.
        if (result.status == HttpURLConnection.HTTP_OK) {
            try {
                JSONObject json = new JSONObject(result.body);
                JSONObject data = json.optJSONObject("result");
                if (data != null) {
                    return DMInterface.gson.fromJson(data.toString(), InfraMessage.class);
                }
            } catch (JSONException ignore) {}
        }
        return null;
    }

    public static ApiResponse validateUsername(String username) {
        return evaluateAndWait(String.format("abstractionLayer.validateUsername({username: '%s'})", username));
    }

    public static ApiResponse validatePort(JSONObject settings, boolean secure) {
        // The settings object and the secure flag go through CommandArgs, and the call blocks.
        return dispatchAndWait(new InfraCall("validatePort", new CommandArgs(settings, secure)));
    }

    public static ApiResponse unsubscribeFromNewsletter(String accountId, String messageId) {
        return evaluateAndWait(String.format("abstractionLayer.unsubscribeFromNewsletter('%s', '%s')", accountId, messageId));
    }

    @SuppressLint("DefaultLocale")
    public static ApiResponse unlinkDevice(int jid, int selectedDeviceId) {
        // Only selectedDeviceId is sent, as a quoted decimal string.
        return InfraBridge.evaluateAndWait(String.format(
                "app.umg_applet.unlinkDevice({unlinkUid: '%d'})",
                selectedDeviceId));
    }

    @SuppressLint("DefaultLocale")
    public static ApiResponse requestJoinDevices(int jid, String username, String code) {
        return InfraBridge.evaluateAndWait(String.format(
                "app.umg_applet.requestJoinDevices({username: '%s', code: '%s'})",
                username, code));
    }

    @SuppressLint("DefaultLocale")
    public static ApiResponse requestSyncDevices(int jid, String username) {
        return InfraBridge.evaluateAndWait(String.format(
                "app.umg_applet.requestSyncDevices({username: '%s'})", username));
    }

    public static ApiResponse getAutoConfig(String emailAddress) {

        // Uses the stringified wrapper, so the reply body is produced by
        // waitForPromiseStringified.
        return evaluateAndWaitFlagged(
                String.format(
                        "window.abstractionLayer.getAutoConfig('%s')",
                        StringEscapeUtils.escapeJavaScript(emailAddress)
                ),
                true
        );
    }

    public static ApiResponse verifyUsernameByCategory(String category, String email, int uid) {
        // uid is formatted with %d inside quotes, so the script receives it as a string.
        return InfraBridge.evaluateAndWait(String.format(
                "abstractionLayer.verifyUsername({category: '%s', email: '%s', uid:'%d'})",
                category, email, uid));
    }

    public static ApiResponse verifyUsernameWithEmail(String username, String email) {
        return InfraBridge.evaluateAndWait(String.format(
                "abstractionLayer.verifyUsername({username: '%s', emailAddress:'%s'})",
                username, email));
    }

    public static ApiResponse createContact(String accountId, String contact) {
        // contact is inserted raw as content, and accountId selects the applet entry under app.
        // createContact, updateContact and deleteContact all share this shape.
        return evaluateAndWait(
                String.format(
                        "app['%s'].contact_list_applet['createContact']({callbackId: true, content: %s})",
                        accountId,
                        contact
                )
        );
    }

    public static ApiResponse updateContact(String accountId, String contact) {
        return evaluateAndWait(
                String.format(
                        "app['%s'].contact_list_applet['updateContact']({callbackId: true, content: %s})",
                        accountId,
                        contact
                )
        );
    }

    public static ApiResponse deleteContact(String accountId, String contactId) {
        return evaluateAndWait(
                String.format(
                        "app['%s'].contact_list_applet['deleteContact']({callbackId: true, content: %s})",
                        accountId,
                        contactId
                )
        );
    }

    public static ApiResponse getDynamicJidForEmail(String emailAddress) {
        return evaluateAndWait(String.format("baseAgent.getDynamicJidForEmail('%s')", emailAddress));
    }

    public static ApiResponse getAccountJidFromEmail(String emailAddress) {
        return evaluateAndWait(String.format("baseAgent.getMyAccountJidFromEmail('%s')", emailAddress));
    }

    public static ApiResponse deleteAccount(String oldAccountId) {
        return new InfraCall("deleteAccount", new CommandArgs(oldAccountId)).callAndWait();
    }

    public static void handlePushNotification(JSONObject data, int device) {
        // data is inserted as a JSON object, and device as the bare accountId value.
        String message = String.format("abstractionLayer.handlePushNotification({data : { mail: %s, accountId: %s}});", data, device);
        evaluate(message);
    }

    public static ApiResponse checkMailboxUsername(String userName) {
        return InfraBridge.evaluateAndWait(
                String.format("window.abstractionLayer.mailboxCheckUsername(%s)", userName));
    }

    public static void changeFolderSubscriptions(String[] selected) {
        // The selected folder names become a JSON array literal.
        evaluate(String.format("abstractionLayer.changeFolderSubscriptions(%s)", new JSONArray(Arrays.asList(selected))));
    }

    /**
     * Each constant's string form is fixed explicitly and is what editFolder receives as action.
     * The final super.toString() is reached only for a constant the switch does not list.
     */
    public enum FolderAction {
        CREATE,
        EDIT,
        DELETE;

        @Override
        public String toString() {
            switch (this) {
                case CREATE:
                    return "CREATE";
                case EDIT:
                    return "EDIT";
                case DELETE:
                    return "DELETE";
            }
            return super.toString();
        }
    }

    public static ApiResponse sendRtmMessage(String data) {
        // data is inserted raw as the single argument.
        return evaluateAndWait(String.format("baseAgent.sendRtmMessage(%s)", data));
    }

    public static void handleDm2LocalMessages(String accountId) {
        // Blocks until the script is handled, but the response is discarded.
        evaluateAndWait(String.format("abstractionLayer.handleDM2LocalMessages('%s')", accountId));
    }

    public static ApiResponse confirmMailboxSignUp(String data) {
        return InfraBridge.evaluateAndWait(
                String.format(
                        "window.abstractionLayer.mailboxConfirmSignUp(%s)",
                        data
                )
        );
    }

    public static ApiResponse mailboxSignUp(String data) {
        return InfraBridge.evaluateAndWait(
                String.format(
                        "window.abstractionLayer.mailboxSignUp(%s)",
                        data
                )
        );
    }

    public static void setDeviceToken(String deviceToken) {
        // The CommandArgs string form is appended directly to the function name to build the call.
        InfraBridge.evaluate("UserReg.setDeviceToken" + new CommandArgs(deviceToken));
    }

    public static void setNetworkConnectivity(String connectivity) {
        // connectivity is sent as a quoted string, unlike the numeric code that setNetworkState
        // sends.
        evaluate(String.format("abstractionLayer.setNetworkConnectivity('%s')", connectivity));
    }

    public static void setNetworkState(boolean isOnline, boolean isWifi) {

        AppLogger.getInstance().log("APP_LOGGER", "NETWORK", String.format("InfraRequests setNetworkState isOnline: %b isWifi: %b", isOnline, isWifi));
        // 0 = offline, 1 = online without Wi-Fi, 2 = online over Wi-Fi
        int connectivity = 0;
        // Wi-Fi counts only when online, so isOnline false with isWifi true still gives 0.
        if (isOnline) {
            connectivity = 1;
            if (isWifi) {
                connectivity = 2;
            }
        }
        evaluate(String.format("abstractionLayer.setNetworkState({isOnline: %s, connectivity: %s})", isOnline, connectivity));
    }

    public static void setDontAppendSentMessages(String alternateJid, boolean isDontAppendSentMessages) {
        evaluate(String.format("abstractionLayer.setDontAppendSentMessages('%s', %b)",alternateJid,isDontAppendSentMessages));
    }

    public static ApiResponse addMembers(JSONObject content) {
        // The group and member operations insert the JSONObject's string form as the single
        // argument and block for the reply.
        return evaluateAndWait(String.format("baseAgent.addMembers(%s)",content));
    }

    public static ApiResponse removeMember(JSONObject content) {
        return evaluateAndWait(String.format("baseAgent.removeMember(%s)",content));
    }

    public static ApiResponse createGroup(JSONObject content) {
        return evaluateAndWait(String.format("baseAgent.createGroup(%s)",content));
    }

    public static ApiResponse updateGroup(JSONObject content) {
        return evaluateAndWait(String.format("baseAgent.updateGroup(%s)",content));
    }

    public static ApiResponse leaveGroup(JSONObject content) {
        return evaluateAndWait(String.format("baseAgent.leaveGroup(%s)",content));
    }

    public static ApiResponse setGroupOwners(JSONObject content) {
        return evaluateAndWait(String.format("baseAgent.setGroupOwners(%s)",content));
    }

    public static ApiResponse setGroupPublisher(JSONObject content) {
        return evaluateAndWait(String.format("baseAgent.setGroupPublisher(%s)",content));
    }

    public static ApiResponse addPhonebookContacts(JSONArray numbers) {
        return evaluateAndWait(String.format("baseAgent.addPhonebookContacts(%s)",numbers));
    }

    public static boolean modifyServiceSettings(Boolean alternateIntroAccepted, Boolean alternateHighlightShown, Boolean isFirstTime) {
        // Returns the success field of the reply body. A body that is not a JSON object, or one
        // that lacks the field, gives false. Null arguments are formatted as null.
        try {
            ApiResponse result = InfraBridge.evaluateAndWait(
                    String.format(
                            "abstractionBridge.modifyServiceSettingsPromise(%s, %s, %s)",
                            alternateIntroAccepted, alternateHighlightShown, isFirstTime));
            JSONObject jo = new JSONObject(result.body);
            return jo.getBoolean("success");
        } catch (JSONException e) {
            return false;
        }

    }

    public static ApiResponse encodeUid(String content) {
        try {
            JSONObject object = new JSONObject();
            // The uid is the app user id, with "::" and the feature's server enum appended when
            // content is non-null. For example, id 42 with an enum of 3 gives "42::3".
            String uid = String.valueOf(Blue.getAppUserId());
            if (content != null) {
                int intValue = PremiumManager.mapFeatureToServerEnum(content);
                uid += ("::" + intValue);
            }
            object.put("uid", uid);
            return evaluateAndWait(String.format("app.umg_applet.encodeUidToBase64(%s)", object));
        } catch (JSONException e) {
            // A JSON failure is logged and null is returned.
            Analytics.logException(e);
        }
        return null;
    }

    public static ApiResponse addPurchase(int provider, String purchase) {
        // purchase is inserted raw as the argument, and the script is logged before it is sent.
        String content = String.format("app.umg_applet.addPurchase(%s)", purchase);
        Blue.log("addPurchase evaluate %s", content);
        return InfraBridge.evaluateAndWait(content);
    }

    public static ApiResponse checkGemAccess(String countryCode, boolean userPremiumEnabled, int dailyMessagesCount, long dailyMessageMinimumLimit, long dailyMessagesStartTime) {
        JSONObject request = new JSONObject();
        try {
            request.put("countryCode", countryCode);
            request.put("isPremium", userPremiumEnabled);
            request.put("dailyCount", dailyMessagesCount);
            request.put("startTime", dailyMessageMinimumLimit);
            // dailyStartTime is sent only when positive, so zero or negative values leave the key
            // out.
            if (dailyMessagesStartTime > 0) {
                request.put("dailyStartTime", dailyMessagesStartTime);
            }
        } catch (JSONException e) {
            Analytics.logException(e);
        }
        return InfraBridge.evaluateAndWait(String.format("app.umg_applet.checkGemAccess(%s)", request));
    }

    public static ApiResponse showShouldHighlight(String source, boolean introAccepted, boolean highlightShown, long highlightFirstShownAt, long highlightLastShownAt) {
        JSONObject request = new JSONObject();
        try {
            request.put("intro_accepted", introAccepted);
            request.put("highlight_shown", highlightShown);
            request.put("highlight_first_shown_at", highlightFirstShownAt);
            request.put("highlight_last_shown_at", highlightLastShownAt);
            // is_premium_country is read from Blue when this is called, not passed in. On a JSON
            // failure the error is logged and the request is sent with the keys added so far.
            request.put("is_premium_country", Blue.isGemCountryCodeAllowedBasic());
            request.put("source", source);
        } catch (JSONException e) {
            Analytics.logException(e);
        }
        return InfraBridge.evaluateAndWait(String.format("app.umg_applet.showShouldHighlight(%s)", request));
    }

    public static ApiResponse sendInviteReplyRaw(String accountJid, String calendarId, String eventId, String referencedId, String method) {
        // Unlike sendInviteReply, calendarId is inserted unquoted and unescaped, so the caller
        // supplies a complete JavaScript value.
        return evaluateAndWait(String.format("inf_apps.get.calendar.sendInviteReply('%s', %s, '%s', '%s', '%s', '%s', %s)",
                accountJid, calendarId, accountJid, eventId, referencedId, method,
                "undefined"
        ));

    }

}
