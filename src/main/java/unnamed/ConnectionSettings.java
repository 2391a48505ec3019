/*
 * A plain mutable holder; nothing here checks or fills in any field.
 */
package unnamed;

/**
 * Where and as whom to connect, as a server URL gives it.
 */
public class ConnectionSettings {
    public String scheme;
    public String host;
    /** -1 when the URL gives none. */
    public int port;
    public String username;
    public String password;
}
