/*
 * Models one message as the engine sends it, and maps it into the local store. The Deserializer
 * reads the fields through a plain Gson, then copies the JSON key "folderId" into _folderId and
 * looks up the folder's name. toLocalMessage later relies on that _folderId to find the folder in
 * the account's store.
 */
package com.belroria.blue.infra.models;

import com.belroria.blue.infra.InfraUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

import unnamed.BooleanAdapter;
import unnamed.LocalFolderStore;

/**
 * One message of an open conversation.
 */
public class InfraMessage extends InfraItem {
    public Contact author;
    public String guid;
    public String convId;
    public boolean isUnread;
    public boolean isFlagged;
    public boolean bodyIsDownloaded;
    public String _folderId;
    public String folderName;
    public String iframeContent;
    public DraftInfo draftInfo;
    public MeetingRequest meetingRequest;
    public SendProblems sendProblems;

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    @Override
    public String getAvatar() {
        // A message with no author has no avatar.
        return author != null ? author.getImage() : null;
    }

    @Override
    public LocalFolderStore.LocalMessage toLocalMessage() {
        // The store is found from the message id through InfraUtils; the folder lookup can give
        // null if _folderId was never set.
        LocalFolderStore store = InfraUtils.getStore(id);
        // LocalMessage is an inner class of the store, so it must be created through this store
        // instance.
        return store.new LocalMessage(id, store.findFolderByKey(_folderId), this);
    }

    public static class DraftInfo {
        public String blueIdentity;
    }

    public static class MeetingRequest {
        public String method;
        public String ics;
    }

    public static class SendProblems {
        public String error;
        public boolean permanent;
    }

    /**
     * Reads a message from the engine's JSON, where its folder comes as "folderId", and names the
     * folder from the account's store.
     */
    public static class Deserializer implements JsonDeserializer<InfraMessage> {
        /**
         * A separate Gson without this deserializer registered, so fromJson below does not call
         * back into it. BooleanAdapter handles both primitive and boxed booleans.
         */
        private static final Gson plain = new GsonBuilder()
                .registerTypeAdapter(Boolean.TYPE, new BooleanAdapter())
                .registerTypeAdapter(Boolean.class, new BooleanAdapter()).create();

        @Override
        public InfraMessage deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
            InfraMessage message = plain.fromJson(json, InfraMessage.class);
            JsonElement folderId = json.getAsJsonObject().get("folderId");
            // The JSON key is "folderId" but the field is _folderId, so plain Gson leaves the
            // field null and it is copied here. A number such as 42 becomes "42".
            if (folderId != null && folderId.isJsonPrimitive()) {
                message._folderId = folderId.getAsString();
                LocalFolderStore store = InfraUtils.getStore(message._folderId);
                // The folder name stays null when there is no store or no folder for the key.
                if (store != null && store.findFolderByKey(message._folderId) != null) {
                    message.setFolderName(store.findFolderByKey(message._folderId).getName());
                }
            }
            return message;
        }
    }
}
