/*
 * Gson-filled comment model: timestamp is read from the orig_ts key and edit_ts from ms, and the
 * other fields by their own names. Every accessor except getFrom returns its field unchanged.
 */
package com.belroria.blue.base.model;

import com.google.gson.annotations.SerializedName;

public class Comment {

    public String id;

    public String body;

    @SerializedName("orig_ts")
    public long timestamp;

    @SerializedName("ms")
    public long edit_ts;

    public String sender;

    public int status;

    public boolean selfNote;

    public String attachment;

    public Comment(String body, String sender, long timestamp) {
        this.body = body;
        this.sender = sender;
        this.timestamp = timestamp;
    }

    public String getBody() {
        return body;
    }

    public long getEditTs() {
        return edit_ts;
    }

    /**
     * Keeps the part of sender before the first "@" and turns each literal \40 in it into "@", so
     * "a\40b@host" gives "a@b".
     */
    public String getFrom() {
        return sender.split("@")[0].replace("\\40","@");
    }

    public String getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isSelfNote() {
        return selfNote;
    }

    public String getAttachment() {
        return attachment;
    }
}
