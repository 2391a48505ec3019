/*
 * Public fields of one send‑status report from the engine.
 */
package com.belroria.blue.infra.models;

/**
 * The engine's report on a message being sent: status "delay" (waiting out the undo delay), "sending",
 * "sent" or "failed".
 */
public class OutboxHeartbeat {
    public String messageId;
    public String accountId;
    public String status;
    public boolean userInitiated;
    /**
     * Goes with error when the status is "failed".
     */
    public boolean permanent;
    public String error;

    public String getError() {
        return error;
    }
}
