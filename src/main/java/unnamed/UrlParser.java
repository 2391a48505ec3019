package unnamed;

import java.net.URI;

public final class UrlParser {
    /**
     * Reads scheme, host, port and the user info of a URL such as
     * "imap+ssl://user:secret@mail.example.com:993"; user and password are percent-decoded.
     */
    public static ConnectionSettings parse(String url) {
        URI uri = URI.create(url);
        ConnectionSettings settings = new ConnectionSettings();
        settings.scheme = uri.getScheme();
        settings.host = uri.getHost();
        settings.port = uri.getPort();
        String userInfo = uri.getUserInfo();
        if (userInfo != null) {
            int colon = userInfo.indexOf(':');
            settings.username = colon < 0 ? userInfo : userInfo.substring(0, colon);
            settings.password = colon < 0 ? null : userInfo.substring(colon + 1);
        }
        return settings;
    }
}
