package com.belroria.blue.webview;

/**
 * The add-account screen.
 */
public class AddAccountComponent {

    /**
     * The servers of an account set up by hand.
     */
    public static class ManualAccountSettings {
        public String incomingHost;
        public int incomingPort;
        public String outgoingHost;
        public int outgoingPort;
        public String username;
        public boolean ssl;
    }
}
