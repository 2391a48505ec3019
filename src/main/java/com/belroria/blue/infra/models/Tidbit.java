/*
 * Public fields of one conversation‑list message; isDownloaded reads bodyIsDownloaded.
 */
package com.belroria.blue.infra.models;

/**
 * One message of a conversation, as the conversation list carries it.
 */
public class Tidbit {
    public String id;
    public long date;
    public Contact author;
    public String snippet;
    public String subject;
    public String messageGuid;
    public String folderId;
    public boolean isRead;
    public boolean isStarred;
    public boolean bodyIsDownloaded;
    public int importance;
    public InfraMessage.MeetingRequest meetingRequest;

    public boolean isDownloaded() {
        return bodyIsDownloaded;
    }
}
