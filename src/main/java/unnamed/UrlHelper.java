package unnamed;

/**
 * Base of the helpers that read server URLs.
 */
public class UrlHelper {
}
