/*
 * Loads the protocol messages stored for one provider from shared preferences, where each key is
 * scoped by a "provider.<id>." prefix and the value is a JSON array parsed by Gson into
 * ProtocolMessage objects. The enums map lowercase JSON strings to constants, and a single message
 * can also be converted to or from JSON on its own.
 */
package com.belroria.blue;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class Provider {
    public ProtocolMessage[] messages;

    public String prefix = "provider.";

    public Provider(BluePreferences prefs, long provider_id) {
        // For provider_id 42 the prefix becomes "provider.42.", so messages are read from the key
        // "provider.42.protocolMessages".
        this.prefix += provider_id + ".";
        this.loadMessages(prefs);
    }

    public ProtocolMessage[] getMessages() {
        return this.messages;
    }

    public final void loadMessages(BluePreferences prefs) {
        SharedPreferences pref = prefs.getSharedPreferences();
        pref.getLong(this.prefix + "lastUpdated", 0);
        String messages = pref.getString(this.prefix + "protocolMessages", "");
        Gson serialize = new Gson();
        this.messages = serialize.fromJson(messages, ProtocolMessage[].class);
        // A missing key yields the empty default string, for which Gson returns null, so an empty
        // array replaces it and getMessages does not return null after loading.
        if (this.messages == null) {
            this.messages = new ProtocolMessage[0];
        }
    }

    /**
     * The SerializedName values are the lowercase names used in the stored JSON.
     */
    public enum PROTOCOL_TYPE{
        @SerializedName("imap") IMAP,
        @SerializedName("smtp") SMTP;
    }

    public enum MESSAGE_TYPE{
        @SerializedName("enable") ENABLE,
        @SerializedName("config") CONFIG,
        @SerializedName("info") INFO;
    }

    public static class ProtocolMessage {
        public long id = -1;

        public PROTOCOL_TYPE protocol = null;
        public MESSAGE_TYPE type = null;

        public String pattern = null;
        public String message = null;

        public String button_link = null;
        public String button_text = null;

        public static ProtocolMessage fromJson(String messageJson) {
            Gson serialize = new Gson();
            return serialize.fromJson(messageJson, ProtocolMessage.class);
        }

        public String toJson() {
            Gson serialize = new Gson();
            return serialize.toJson(this);
        }
    }
}
