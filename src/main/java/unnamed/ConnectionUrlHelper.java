/*
 * Turns a connection URL into ConnectionSettings by passing it to UrlParser.parse.
 */
package unnamed;

public class ConnectionUrlHelper extends UrlHelper {

    public static ConnectionSettings parseUrl(String url) {
        return UrlParser.parse(url);
    }
}
