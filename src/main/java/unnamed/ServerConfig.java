/*
 * Static server settings: an override flag, a default-servers flag that starts true, and two fixed
 * server URLs.
 */
package unnamed;

public class ServerConfig {
    public static boolean overrideEnabled;

    public static boolean useDefaultServers = true;

    public static final String[] serverUrls =
            new String[]{
                     "https://s.mail-one.example/"
                    ,"https://s.mail-two.example/"
            };
}
