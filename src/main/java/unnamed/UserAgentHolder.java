package unnamed;

import java.util.EnumMap;
import java.util.Map;

/**
 * Holds the custom user agent to use.
 */
public final class UserAgentHolder {
    public enum Setting { USER_AGENT };

    /**
     * Holds at most one value, keyed by USER_AGENT.
     */
    public final Map<Setting, String> userAgents = new EnumMap<Setting, String>(Setting.class);

    /**
     * Appends a custom user agent to the current one, unless it is already contained in it.
     * @param customUserAgent A string that should be present in the used user agent.
     */
    public void appendUserAgent(final String customUserAgent) {
        String userAgent = getValue(Setting.USER_AGENT);
        if (userAgent == null) {
            // Starting from empty, the first append gives a leading space, so "X" becomes " X".
            userAgent = "";
        }

        userAgent = appendIfMissing(userAgent, customUserAgent);
        putValue(Setting.USER_AGENT, userAgent);
    }

    /**
     * @param text where to append the other string.
     * @param suffix what suffix to append.
     * @return The string assured to contain the {@code suffix}.
     */
    public final String appendIfMissing(String text, String suffix) {
        // The check is on substrings, so "Foo" counts as present in "FooBar" and is not appended.
        // A null suffix makes contains throw NullPointerException.
        return (text.contains(suffix)) ?
                text : text + " " + suffix;
    }

    /**
     * @param setting The {@link Setting} whose current value to obtain
     * @return The current value or <code>null</code> if none has been set yet
     */
    public String getValue(Setting setting) {
        return userAgents.get(setting);
    }

    public void putValue(Setting setting, String value) {
        userAgents.put(setting, value);
    }
}
